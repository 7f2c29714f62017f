/*
 * Feeds a list view with winery rows built from a caller-owned list, creating a row view only when
 * none is recycled.
 */
package com.dorvabex.winelike.PL.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorvabex.winelike.DL.entities.EntityBodega;
import com.dorvabex.winelike.PL.views.ListViewItemBodega;

import java.util.List;

public class AdapterBodegas extends BaseAdapter 
{
	List<EntityBodega> items;
	
	
	
	
	
	public AdapterBodegas(List<EntityBodega> p_items)
	{
		// Stores the caller's list itself, so add and outside edits both reach the view; callers
		// must call notifyDataSetChanged afterwards.
		items = p_items;
	}
	
 
	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		
		// A recycled view is reused and only its content reset, which keeps scrolling from
		// allocating new rows.
		if (view == null)
			view = new ListViewItemBodega(parent.getContext());
		
		EntityBodega item = items.get(pos);
		
		if( item != null )
		{
			ListViewItemBodega item_view = (ListViewItemBodega) view;
			// The flag is true on even positions and false on odd, e.g. rows 0 and 2 pass true,
			// row 1 false.
			item_view.set_item(item.nombre, (pos % 2 == 0) ? true : false); 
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
		// Every row reports id 0, so click handlers must use the position, not the id.
		return 0;
	}	
	
	//----------------------------------------------------------------------------
	public void add(EntityBodega p_param)
	{
		items.add(p_param);
	}
}
