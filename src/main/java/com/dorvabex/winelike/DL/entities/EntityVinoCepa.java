/*
 * Maps one grape variety: id and name.
 */
package com.dorvabex.winelike.DL.entities;

import com.google.gson.annotations.SerializedName;

public class EntityVinoCepa 
{
	@SerializedName(value = "_id")
	public String		id;
	
	@SerializedName(value = "nombre")
	public String 		nombre;
}
