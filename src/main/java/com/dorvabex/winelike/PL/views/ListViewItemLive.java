/*
 * Shows a live feed entry as a list row with a date, a name and a tweet as Spannable text,
 * inflated from listview_item_live. set_item updates each field only when its argument is
 * non-null. A null therefore keeps the text the row already had, which matters when a row is
 * reused.
 */
package com.dorvabex.winelike.PL.views;

import android.content.Context;
import android.text.Spannable;
import android.widget.LinearLayout;

import com.dorvabex.winelike.R;

public class ListViewItemLive extends LinearLayout {

	TextViewCustom tv_fecha;
	TextViewCustom tv_nombre;
	TextViewCustom tv_tweet;
	
	public ListViewItemLive(Context context) {
		
		super(context);
		
		inflate(context,R.layout.listview_item_live,this);	
		
		tv_fecha = (TextViewCustom)findViewById(R.id.tv_fecha);
		tv_nombre = (TextViewCustom)findViewById(R.id.tv_nombre);
		tv_tweet = (TextViewCustom)findViewById(R.id.tv_tweet);
	}
	
	public void set_item(String p_fecha, String p_nombre, Spannable p_tweet) {
		
		if (p_fecha!=null)
			tv_fecha.setText(p_fecha);
	
		if (p_nombre!=null)
			tv_nombre.setText(p_nombre);
		
		if (p_tweet!=null)
			tv_tweet.setText(p_tweet);
	}
}
