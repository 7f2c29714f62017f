/*
 * Maps a wine category from JSON, with its nested wine entries, and turns its stored color text
 * into an Android color int.
 */
package com.dorvabex.winelike.DL.entities;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EntityCategoria 
{
	@SerializedName(value = "_id")
	public String 				id;
	
	@SerializedName(value = "nombre")
	public String 				nombre;
	
	public int get_color()
	{
		// Adds a leading # only when missing, so "FF0000" and "#FF0000" both parse to the same
		// color; a null color throws NullPointerException, and text Color.parseColor can't read
		// throws IllegalArgumentException.
		return Color.parseColor((color.startsWith(COLOR_PREFIX) ? "" : COLOR_PREFIX) + color);
	}
	
	
	@SerializedName(value = "color")
	public String 				color;
	
	@SerializedName(value = "esHijo")
	public boolean 				es_hijo;
	
	@SerializedName(value = "copaimagen")
	public String 				copa_nombre_imagen;

	@SerializedName(value = "subcategoria")
	public String 				subcategoria;
	
	
	private static final String			COLOR_PREFIX = "#";
	
	@SerializedName(value = "vinos")
	public List<EntityCategoriaVino> 	vinos;
}
