/*
 * Feeds a list view with category rows, passing each row its glass image name, its name and a
 * color parsed from the category's color text.
 */
package com.dorvabex.winelike.PL.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorvabex.winelike.DL.entities.EntityCategoria;
import com.dorvabex.winelike.PL.views.ListViewItemCategoria;

import java.util.List;

public class AdapterCategorias extends BaseAdapter 
{
	List<EntityCategoria> items;
	
	
	
	
	
	public AdapterCategorias(List<EntityCategoria> p_items)
	{
		// Holds the caller's list by reference, so later changes need notifyDataSetChanged.
		items = p_items;
	}
	
 
	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		
		if (view == null)
			view = new ListViewItemCategoria(parent.getContext());
		
		EntityCategoria item = items.get(pos);
		
		if( item != null )
		{
			ListViewItemCategoria item_view = (ListViewItemCategoria) view;
			// get_color runs on every bind; a category whose color text is null or unreadable
			// throws here and stops the row from drawing.
			item_view.set_item(item.copa_nombre_imagen, item.nombre, item.get_color());
		}
		
		return view;
	}

	@Override
	public int getCount() 
	{
		return this.items.size();
	}

	@Override
	public Object getItem(int p_param) 
	{
		return items.get(p_param);
	}

	@Override
	public long getItemId(int position) 
	{
		// Every row has id 0, so handlers should rely on position.
		return 0;
	}	
	
	//----------------------------------------------------------------------------
	public void add(EntityCategoria p_param)
	{
		items.add(p_param);
	}
}
