/*
 * Feeds a ranked list view with top-ten wines, numbering rows from 1 and marking each favorite
 * from the shared user's favorites.
 */
package com.dorvabex.winelike.PL.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorvabex.winelike.DL.Data;
import com.dorvabex.winelike.DL.entities.EntityTopTen;
import com.dorvabex.winelike.PL.views.ListViewItemTopTen;

import java.util.ArrayList;
import java.util.List;

public class AdapterTopTen extends BaseAdapter {

	List<EntityTopTen> items;

	
	
	
	//--------------------------------------------------------------------------------------------------------
	public AdapterTopTen(ArrayList<EntityTopTen> p_items) 
	{
		// Keeps the caller's list by reference; changes need notifyDataSetChanged to show.
		items = p_items;
	}

	
	//--------------------------------------------------------------------------------------------------------
	@Override
	public View getView(int pos, View view, ViewGroup parent) 
	{
		if (view == null)
			view = new ListViewItemTopTen(parent.getContext());

		EntityTopTen item = items.get(pos);
		
		if (item != null) 
		{
			ListViewItemTopTen item_view = (ListViewItemTopTen) view;
			// Rank is pos + 1, e.g. position 0 shows 1 and position 9 shows 10; favorite state
			// needs Data.usuario and list_favoritos set, or this throws NullPointerException; the
			// last flag is true on even positions.
			item_view.set_item(pos + 1, item.id, item.nombre, Data.get_instance().usuario.list_favoritos.contains(item.id) , (pos % 2 == 0) ? true : false);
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
	public EntityTopTen getItem(int p_param) 
	{
		return items.get(p_param);
	}

	//--------------------------------------------------------------------------------------------------------
	@Override
	public long getItemId(int position) 
	{
		// Every row has id 0, so handlers must use position.
		return 0;
	}

	//--------------------------------------------------------------------------------------------------------
	public void add(EntityTopTen p_param) 
	{
		// Appends after the current rows, so a new entry's rank is the old count plus one.
		items.add(p_param);
	}
}
