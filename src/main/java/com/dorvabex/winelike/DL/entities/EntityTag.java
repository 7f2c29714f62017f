/*
 * Pairs a wine id with a tag name, bound to the JSON keys vino and nombre.
 */
package com.dorvabex.winelike.DL.entities;

import com.google.gson.annotations.SerializedName;

public class EntityTag 
{
	@SerializedName(value = "vino")
	public String		vino_id;
	
	@SerializedName(value = "nombre")
	public String 		nombre;

	
	
	//------------------------------------------------------------------------------------------------------
	public EntityTag(String p_vino_id, String p_nombre)
	{
		// Both values are stored as given, with no null checks.
		vino_id = p_vino_id;
		nombre = p_nombre;
	}

	
}
