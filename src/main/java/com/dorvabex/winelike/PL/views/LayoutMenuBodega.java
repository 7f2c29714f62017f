/*
 * Shows a row of three icons (Facebook, Twitter and website) for a bodega, inflated from
 * view_bodega_menu. The full constructor binds a bodega, a facebook id and a MenuBodegaListener.
 * Each icon click passes the bodega to the matching listener method, and does nothing while the
 * listener is null. The one-argument constructor inflates nothing and attaches no clicks.
 */
package com.dorvabex.winelike.PL.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvabex.winelike.DL.entities.EntityBodega;
import com.dorvabex.winelike.R;

public class LayoutMenuBodega extends LinearLayout {

	//---------------------------------------------------------------------------------
	//--
	//-- INTERFACES
	//--
	//---------------------------------------------------------------------------------
	
	public interface MenuBodegaListener {
		
		/**
		 * Only this callback receives the facebook id given to the constructor.
		 */
		void onFacebookClick(EntityBodega bodega, String facebook_id);
		void onTwitterClick(EntityBodega bodega);
		void onWebsiteClick(EntityBodega bodega);
	}

	//---------------------------------------------------------------------------------
	//--
	//-- ATRIBUTOS
	//--
	//---------------------------------------------------------------------------------
	
	MenuBodegaListener menu_bodega_listener;
	
	//---------------------------------------------------------------------------------
	//--
	//-- CONSTRUCTORES
	//--
	//---------------------------------------------------------------------------------
	
	public LayoutMenuBodega(Context context) {
		
		super(context);
	}
	
	//---------------------------------------------------------------------------------	
		
	public LayoutMenuBodega(Context context, final EntityBodega p_bodega, final String p_facebook_id, MenuBodegaListener p_listener) {
		
		super(context);
		
		// Inflates into this layout itself, so the findViewById calls below search the new
		// children. All three icon ids must be present in view_bodega_menu, or setOnClickListener
		// is called on null.
		inflate(context,R.layout.view_bodega_menu,this);
		
		menu_bodega_listener = p_listener;
		
		
		View iv_facebook = findViewById(R.id.iv_bodega_menu_facebook);
		
		// The bodega and id are final so the anonymous listeners can capture them. The listener
		// field is read at click time, not at construction.
		iv_facebook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (menu_bodega_listener!=null) {
					menu_bodega_listener.onFacebookClick(p_bodega,p_facebook_id);
				}
			}
		});
	
		
		View iv_twitter = findViewById(R.id.iv_bodega_menu_twitter);
		
		iv_twitter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (menu_bodega_listener!=null) {
					menu_bodega_listener.onTwitterClick(p_bodega);
				}
			}
		});
		

		View iv_website = findViewById(R.id.iv_bodega_menu_website);
		
		iv_website.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (menu_bodega_listener!=null) {
					menu_bodega_listener.onWebsiteClick(p_bodega);
				}
			}
		});
	}
}
