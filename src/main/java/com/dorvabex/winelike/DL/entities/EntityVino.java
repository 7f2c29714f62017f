/*
 * Maps one wine from JSON: name, grape list, nested winery, year, price, origin, flag and image
 * values, and an event id.
 */
package com.dorvabex.winelike.DL.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EntityVino 
{
	@SerializedName(value = "_id")
	public String 					id;
	
	@SerializedName(value = "nombre")
	public String 					nombre;
	
	@SerializedName(value = "cepas")
	public List<EntityVinoCepa> 	cepas;
	
	/**
	 * The winery comes nested as a full object rather than an id.
	 */
	@SerializedName(value = "bodega")
	public EntityBodega				bodega;
	
	/**
	 * Year and price stay strings, so sorting or arithmetic on them needs parsing first.
	 */
	@SerializedName(value = "anio")
	public String 					ano;
	
	@SerializedName(value = "precio")
	public String 					precio;
	
	@SerializedName(value = "region")
	public String 					region;
	
	@SerializedName(value = "pais")
	public String 					pais;

	@SerializedName(value = "bandera")
	public String 					bandera;

	@SerializedName(value = "imagenlistado")
	public String 					image_listado;
	
	@SerializedName(value = "imagenbaner")
	public String 					image_baner;
	
	@SerializedName(value = "evento")
	public String 					evento;
}
