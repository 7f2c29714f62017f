/*
 * Feeds a list view with the wines of a category, marking each row as favorite by looking its id
 * up in the shared user's favorites.
 */
package com.dorvabex.winelike.PL.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorvabex.winelike.DL.Data;
import com.dorvabex.winelike.DL.entities.EntityCategoriaVino;
import com.dorvabex.winelike.PL.views.ListViewItemCategoriaVino;

import java.util.ArrayList;
import java.util.List;

public class AdapterCategoriaVinos extends BaseAdapter
{

	List<EntityCategoriaVino> items;

	
	
	
	//--------------------------------------------------------------------------------------------------------
	public AdapterCategoriaVinos(ArrayList<EntityCategoriaVino> p_items) 
	{
		// Keeps the caller's list, so add and outside edits need notifyDataSetChanged to show.
		items = p_items;
	}

	
	//--------------------------------------------------------------------------------------------------------
	@Override
	public View getView(int pos, View view, ViewGroup parent) 
	{
		// Row views are created only when the list has none to recycle.
		if (view == null)
			view = new ListViewItemCategoriaVino(parent.getContext());

		EntityCategoriaVino item = items.get(pos);
		
		if (item != null) 
		{
			ListViewItemCategoriaVino item_view = (ListViewItemCategoriaVino) view;
			// Reads Data.get_instance().usuario on every bind, so the user and its list_favoritos
			// must be set before rendering or this throws NullPointerException; the last flag is
			// true on even positions, e.g. position 4 passes true.
			item_view.set_item(item, Data.get_instance().usuario.list_favoritos.contains(item.id) , (pos % 2 == 0) ? true : false);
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
	public EntityCategoriaVino getItem(int p_param) 
	{
		return items.get(p_param);
	}

	//--------------------------------------------------------------------------------------------------------
	@Override
	public long getItemId(int position) 
	{
		// All rows share id 0; use positions to tell rows apart.
		return 0;
	}

	//--------------------------------------------------------------------------------------------------------
	public void add(EntityCategoriaVino p_param) 
	{
		// Appends to the shared list; the caller must then call notifyDataSetChanged.
		items.add(p_param);
	}
}
