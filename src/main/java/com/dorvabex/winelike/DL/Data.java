/*
 * Keeps the app's shared in-memory state in one lazily created instance: the current user, a
 * chosen event id, categories, wineries and wines keyed by string, and a tag list. Callers reach
 * it through get_instance and read or write the public fields directly.
 */
package com.dorvabex.winelike.DL;

import com.dorvabex.winelike.DL.entities.EntityBodega;
import com.dorvabex.winelike.DL.entities.EntityCategoria;
import com.dorvabex.winelike.DL.entities.EntityUsuario;
import com.dorvabex.winelike.DL.entities.EntityVino;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Data 
{	
	
	private static Data instance = null;
	
	
	
	
	public EntityUsuario usuario;
	
	public String evento_id;
	
	/**
	 * LinkedHashMap keeps insertion order, so iterating these maps follows the order entries were
	 * put in.
	 */
	public Map<String, EntityCategoria> map_categorias = new LinkedHashMap<String, EntityCategoria>();
	public Map<String, EntityBodega> map_bodegas = new LinkedHashMap<String, EntityBodega>();
	public Map<String, EntityVino> map_vinos = new LinkedHashMap<String, EntityVino>();
	
	public List<String> list_tags = new ArrayList<String>();
	
	
	public static Data get_instance()
	{
		if( instance == null )
			instance = new Data();
		
		return instance;
	}
	
	
}
