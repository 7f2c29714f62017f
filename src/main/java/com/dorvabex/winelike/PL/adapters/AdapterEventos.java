/*
 * Adapts events for a dropdown-style picker: the closed view is a single text view with the event
 * name, and open list rows reuse the winery row view with alternating flags.
 */
package com.dorvabex.winelike.PL.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorvabex.winelike.DL.entities.EntityEvento;
import com.dorvabex.winelike.PL.views.ListViewItemBodega;
import com.dorvabex.winelike.PL.views.TextViewCustom;
import com.dorvabex.winelike.R;

import java.util.List;

public class AdapterEventos extends BaseAdapter 
{
	List<EntityEvento> items;
	
	
	
	
	
	public AdapterEventos(List<EntityEvento> p_items)
	{
		items = p_items;
	}
	
 
	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		
		if (view == null)
		{
			view = new TextViewCustom(parent.getContext());
			((TextViewCustom)view).setTextColor(parent.getResources().getColor( R.color.color_row_primario ));
		}
		
		EntityEvento item = items.get(pos);
		
		if( item != null )
		{
			TextViewCustom item_view = (TextViewCustom) view;
			// Shows nombre only when pais is non-null, else the literal text "null"; an event with
			// a country but no name shows null text.
			item_view.setText(item.pais != null ? item.nombre : "null" ); 
		}
		
		return view;
	}
	
	@Override
	public View getDropDownView(int pos, View view, ViewGroup parent) 
	{
		
		// Dropdown rows use the winery row view, created only when none is recycled.
		if (view == null)
			view = new ListViewItemBodega(parent.getContext());
		
		EntityEvento item = items.get(pos);
		
		if( item != null )
		{
			ListViewItemBodega item_view = (ListViewItemBodega) view;
			// Same name rule as the closed view, plus true on even positions, e.g. position 1
			// passes false.
			item_view.set_item(item.pais != null ? item.nombre : "null", (pos % 2 == 0) ); 
		}
		
		return view;
	}

	@Override
	public int getCount() 
	{
		return this.items.size();
	}

	@Override
	public EntityEvento getItem(int p_param) 
	{
		return items.get(p_param);
	}

	@Override
	public long getItemId(int position) 
	{
		// All rows share id 0; selection should use position.
		return 0;
	}	
	
	//----------------------------------------------------------------------------
	public void add(EntityEvento p_param)
	{
		items.add(p_param);
	}
}
