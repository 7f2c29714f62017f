/*
 * Maps a short wine entry from a category's JSON vinos list: id, name, and listing and banner
 * image values.
 */
package com.dorvabex.winelike.DL.entities;

import com.google.gson.annotations.SerializedName;

public class EntityCategoriaVino 
{
	@SerializedName(value = "_id")
	public String		id;
	
	@SerializedName(value = "nombre")
	public String		nombre;
	
	@SerializedName(value = "imagenlistado")
	public String		image_listado;
	
	@SerializedName(value = "imagenbaner")
	public String		image_baner;
}
