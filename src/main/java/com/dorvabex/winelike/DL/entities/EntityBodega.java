/*
 * Maps one winery record from JSON through Gson, each field bound to the key in its
 * SerializedName. Every value, coordinates included, stays a string.
 */
package com.dorvabex.winelike.DL.entities;

import com.google.gson.annotations.SerializedName;

public class EntityBodega 
{
	@SerializedName(value = "_id")
	public String		id;
	
	@SerializedName(value = "nombre")
	public String		nombre;
	
	@SerializedName(value = "descripcion")
	public String		descripcion;
	
	@SerializedName(value = "zona")
	public String		zona;
	
	@SerializedName(value = "imagenlistado")
	public String		image_listado;
	
	@SerializedName(value = "imagenbaner")
	public String		image_baner;
	
	@SerializedName(value = "web")
	public String		url_web;
	
	@SerializedName(value = "facebook")
	public String		url_facebook;
	
	@SerializedName(value = "twitter")
	public String		url_twitter;

	@SerializedName(value = "twitter_user")
	public String		twitter_user;
	
	/**
	 * Latitude and longitude arrive as strings, so callers must parse them before any numeric use.
	 */
	@SerializedName(value = "lat")
	public String		latitud;
	
	@SerializedName(value = "lon")
	public String		longitud;
	
	@SerializedName(value = "imagenlogo")
	public String		image_logo;
	
	/**
	 * The empty constructor lets Gson create instances before filling fields.
	 */
	public EntityBodega()
	{
		
	}
}
