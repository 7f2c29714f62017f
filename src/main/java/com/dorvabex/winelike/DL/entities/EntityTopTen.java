/*
 * Maps one top-ten JSON entry: id, name and the listing image value.
 */
package com.dorvabex.winelike.DL.entities;

import com.google.gson.annotations.SerializedName;

public class EntityTopTen 
{
	@SerializedName(value = "_id")
	public String		id;
	
	@SerializedName(value = "nombre")
	public String		nombre;
	
	@SerializedName(value = "imagenlistado")
	public String		image_listado;
	
	
	
}
