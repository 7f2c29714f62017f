/*
 * Feeds a list view with live feed rows, passing each entry's date, name and styled tweet text to
 * a reusable row view.
 */
package com.dorvabex.winelike.PL.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorvabex.winelike.DL.entities.EntityLive;
import com.dorvabex.winelike.PL.views.ListViewItemLive;

import java.util.ArrayList;
import java.util.List;

public class AdapterLive extends BaseAdapter {

	List<EntityLive> items;

	
	
	
	//--------------------------------------------------------------------------------------------------------
	public AdapterLive(ArrayList<EntityLive> p_items) 
	{
		// Keeps the caller's list by reference, so add and outside edits reach the view after
		// notifyDataSetChanged.
		items = p_items;
	}

	
	//--------------------------------------------------------------------------------------------------------
	@Override
	public View getView(int pos, View view, ViewGroup parent) 
	{
		// A new row view is built only when the list has none to recycle.
		if (view == null)
			view = new ListViewItemLive(parent.getContext());

		EntityLive item = items.get(pos);
		
		if (item != null) 
		{
			ListViewItemLive item_view = (ListViewItemLive) view;
			// The tweet is passed as a Spannable, so styled spans in it reach the row.
			item_view.set_item(item.fecha, item.nombre, item.tweet);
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
	public EntityLive getItem(int p_param) 
	{
		return items.get(p_param);
	}

	//--------------------------------------------------------------------------------------------------------
	@Override
	public long getItemId(int position) 
	{
		// Every row reports id 0, so handlers must use position.
		return 0;
	}

	//--------------------------------------------------------------------------------------------------------
	public void add(EntityLive p_param) 
	{
		// Appends to the shared list; call notifyDataSetChanged after adding to refresh.
		items.add(p_param);
	}
}
