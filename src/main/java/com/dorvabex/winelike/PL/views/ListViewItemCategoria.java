/*
 * Shows a category as a list row with an icon, a name and a background colour, inflated from
 * listview_item_categoria. One set_item finds the icon by resource name from a file name; the
 * other takes a drawable id directly. Both log errors instead of throwing. toString returns the
 * name currently shown.
 */
package com.dorvabex.winelike.PL.views;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvabex.winelike.R;

public class ListViewItemCategoria extends LinearLayout {

	RelativeLayout layout;
	ImageView iv_copa;
	TextView tv_categoria;
	
	public ListViewItemCategoria(Context context) {
		
		super(context);
		
		inflate(context,R.layout.listview_item_categoria,this);	
		
		iv_copa = (ImageView)findViewById(R.id.iv_copa);
		tv_categoria = (TextView)findViewById(R.id.tv_categoria);
		layout = (RelativeLayout)findViewById(R.id.listview_item_categoria);
	}
	
	public void set_item(String p_categoria_copa, String p_categoria_nombre, int p_color) {
		
		try {	
			// Keeps only the text before the first dot, so "copa_roja.png" becomes "copa_roja". A
			// null value throws here and is logged, and nothing in the row changes.
			String copa = p_categoria_copa.split("\\.")[0];
			
			String package_name = getContext().getPackageName();
			
			// getIdentifier returns 0 when this package has no drawable of that name.
			int copa_drawable_id = getResources().getIdentifier(copa, "drawable", package_name);
			
			iv_copa.setImageResource(copa_drawable_id);
			tv_categoria.setText(p_categoria_nombre);
			
			layout.setBackgroundColor(p_color);
			
		} catch (Exception err) {
			
			Log.e("ListViewItemCategoria->set_item", (err!=null && err.getMessage()!=null) ? err.getMessage() : "ERR NULL");
		}
	}
	
	public void set_item(int p_icono_drawable_id, String p_categoria_nombre, int p_color) {
		
		try {	
			iv_copa.setImageResource(p_icono_drawable_id);
			tv_categoria.setText(p_categoria_nombre);
			
			layout.setBackgroundColor(p_color);
			
		} catch (Exception err) {
			
			Log.e("ListViewItemCategoria->set_item", (err!=null && err.getMessage()!=null) ? err.getMessage() : "ERR NULL");
		}
	}

	@Override
	public String toString() {
		
		return tv_categoria.getText().toString();
	}	
}
