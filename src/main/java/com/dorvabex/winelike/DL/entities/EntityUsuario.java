/*
 * Maps the signed-in user from JSON: identity fields, birth date, a Facebook id, lists of liked,
 * disliked and favorite wine ids, and the user's tags.
 */
package com.dorvabex.winelike.DL.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EntityUsuario 
{
	
	@SerializedName(value = "_id")
	public String 				id;
	
	@SerializedName(value = "nombre")
	public String 				nombre;
	
	@SerializedName(value = "mail")
	public String 				email;
	
	@SerializedName(value = "nacimiento")
	public String 				fecha_nacimiento;
	
	@SerializedName(value = "megusta")
	public List<String> 		list_me_gusta;
	
	@SerializedName(value = "nomegusta")
	public List<String> 		list_no_me_gusta;
	
	/**
	 * The adapters test a row's favorite state with list_favoritos.contains(id), so this must be
	 * non-null before those lists render.
	 */
	@SerializedName(value = "favorito")
	public List<String> 		list_favoritos;
	
	@SerializedName(value = "tags")
	public List<EntityTag> 		list_tag;
	
	@SerializedName(value = "fbid")
	public String 				facebook_id;
}
