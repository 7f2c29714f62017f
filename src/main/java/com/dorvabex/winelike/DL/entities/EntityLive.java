/*
 * Holds one live feed row: a date string, a name and styled tweet text, with no JSON bindings.
 */
package com.dorvabex.winelike.DL.entities;

import android.text.Spannable;

public class EntityLive 
{
	public String			fecha;
	
	public String			nombre;
	
	public Spannable		tweet;
	
	public EntityLive()
	{

	}
}
