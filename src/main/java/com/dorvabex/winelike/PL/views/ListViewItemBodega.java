/*
 * Shows a bodega name as a list row, inflated from listview_item_bodega. set_item switches the
 * background between the primary and secondary row colours. A null name leaves the text the row
 * already had, for example from an earlier use of the row.
 */
package com.dorvabex.winelike.PL.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.dorvabex.winelike.R;

public class ListViewItemBodega extends LinearLayout {

	TextViewCustom tv_nombre;
	
	public ListViewItemBodega(Context context) {
		
		super(context);
		
		inflate(context,R.layout.listview_item_bodega,this);	
		
		tv_nombre = (TextViewCustom)findViewById(R.id.tv_nombre);
	}
	
	public void set_item(String p_nombre, boolean p_primary_background_color) {
		
		if (p_primary_background_color) 
			setBackgroundColor(getContext().getResources().getColor(R.color.color_row_primario));
		else
			setBackgroundColor(getContext().getResources().getColor(R.color.color_row_secundario));

		if (p_nombre!=null)
			tv_nombre.setText(p_nombre);
	}
}
