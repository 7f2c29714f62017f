/*
 * Feeds a list view with the user's wines for one page type, and lets callers add or remove wines
 * from the shown list.
 */
package com.dorvabex.winelike.PL.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorvabex.winelike.DL.entities.EntityVino;
import com.dorvabex.winelike.PL.fragments.FragmentMisVinos;
import com.dorvabex.winelike.PL.views.ListViewItemMisVinos;

import java.util.List;

public class AdapterMisVinos extends BaseAdapter
{

	List<EntityVino> items;
	/**
	 * Fixed at construction and passed to every row, so one adapter serves one page type.
	 */
	FragmentMisVinos.PAGE_LIST 	page_type;
	
	
	
	
	
	//--------------------------------------------------------------------------------------------------------
	public AdapterMisVinos(List<EntityVino> p_items, FragmentMisVinos.PAGE_LIST p_page_type) 
	{
		// Stores the caller's list itself, so add, remove and outside edits all change what the
		// view shows once notifyDataSetChanged runs.
		items = p_items;
		page_type = p_page_type;
	}

	
	//--------------------------------------------------------------------------------------------------------
	@Override
	public View getView(int pos, View view, ViewGroup parent) 
	{
		// Row views are created only when no recycled one is given.
		if (view == null)
			view = new ListViewItemMisVinos(parent.getContext());

		EntityVino vino = items.get(pos);
		
		if (vino != null) 
		{
			ListViewItemMisVinos item_view = (ListViewItemMisVinos) view;
			
			// Each row gets the wine, this adapter's page type and the result of items.contains
			// for the wine just read from items.
			item_view.set_item(vino, page_type, items.contains(vino));
		}

		return view;
	}

	//--------------------------------------------------------------------------------------------------------
	@Override
	public int getCount() 
	{
		return this.items.size();
	}

	//--------------------------------------------------------------------------------------------------------
	@Override
	public EntityVino getItem(int p_param) 
	{
		return items.get(p_param);
	}

	//--------------------------------------------------------------------------------------------------------
	@Override
	public long getItemId(int position) 
	{
		// All rows share id 0; use positions to find wines.
		return 0;
	}

	//--------------------------------------------------------------------------------------------------------
	public void add(EntityVino p_param) 
	{
		items.add(p_param);
	}
	
	//--------------------------------------------------------------------------------------------------------
	public void remove(EntityVino p_param)
	{
		// remove(Object) drops the first equal element; EntityVino does not override equals, so
		// only the same instance matches.
		if(items.contains(p_param))
			items.remove(p_param);
	}
}
