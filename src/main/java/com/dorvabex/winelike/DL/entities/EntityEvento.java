/*
 * Maps an event from JSON: id, name, country and an enabled flag.
 */
package com.dorvabex.winelike.DL.entities;

import com.google.gson.annotations.SerializedName;

public class EntityEvento 
{	
	@SerializedName(value = "_id")
	public String id;
	
	@SerializedName(value = "nombre")
	public String nombre;
	
	@SerializedName(value = "pais")
	public String pais;
	
	@SerializedName(value = "enabled")
	public boolean is_enabled;

	
	
	//para el spinner
	@Override
	public String toString()
	{
		// Returns only the country, so any widget that shows toString displays pais, or null when
		// absent.
		return this.pais;
	}
}
