/*
 * Maps a winery summary from JSON: id, name and zone.
 */
package com.dorvabex.winelike.DL.entities;

import com.google.gson.annotations.SerializedName;

public class EntityVinoBodega 
{
	
	@SerializedName(value = "_id")
	public String 			id;

	@SerializedName(value = "nombre")
	public String 			nombre;

	@SerializedName(value = "zona")
	public String 			zona;
}
