/*
 * Shows a wine in a category list with a thumbnail, a name and a star checkbox for favourites,
 * inflated from listview_item_categoria_vino. set_item stores the wine id, sets the alternating
 * background and shows a default image through Util.make_gradient. If the wine has an image name,
 * it also starts get_image_task to load that image's thumbnail off the UI thread. Taps near the
 * right edge toggle the star and save or remove the wine through UserListsManager; other touches
 * get normal LinearLayout handling.
 */
package com.dorvabex.winelike.PL.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvabex.winelike.BL.UserListsManager;
import com.dorvabex.winelike.BL.Util;
import com.dorvabex.winelike.DL.entities.EntityCategoriaVino;
import com.dorvabex.winelike.R;

public class ListViewItemCategoriaVino extends LinearLayout {

	ImageView iv_vino;
 	TextView tv_nombre;
 	CheckBox cb_estrella;
 	
 	/**
 	 * Id of the wine the row shows now. get_image_task compares against it to spot a row that was
 	 * reused, and the star toggle uses it.
 	 */
 	String vino_id;
 	
	public ListViewItemCategoriaVino(Context context) {
		
		super(context);
		
		inflate(context,R.layout.listview_item_categoria_vino, this);	
		
		iv_vino = (ImageView)findViewById(R.id.iv_vino);
		tv_nombre = (TextView)findViewById(R.id.tv_nombre);
		cb_estrella = (CheckBox)findViewById(R.id.cb_estrella);
	}
	
	public void set_item(EntityCategoriaVino p_item, boolean p_starred, boolean p_primary_background_color) {
		
		try {
			
			vino_id = p_item.id;
			
			if (p_primary_background_color) 	
				setBackgroundColor(getContext().getResources().getColor(R.color.color_row_primario));
			else
				setBackgroundColor(getContext().getResources().getColor(R.color.color_row_secundario));
			
			
			//-- Cargar imagen por defecto
			Bitmap bitmap = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.no_image_vino)).getBitmap();
			iv_vino.setImageBitmap(Util.make_gradient(bitmap));
			
	 		tv_nombre.setText(p_item.nombre);
			
			cb_estrella.setChecked(p_starred);
			
			if (p_item.image_listado!=null && !p_item.image_listado.isEmpty()) {
				
				// Each call starts a new task, and the default image stays until one finishes. A
				// reused row may have several tasks running; only a task whose captured id still
				// matches vino_id applies its bitmap.
				new get_image_task(iv_vino).execute(new String[] { p_item.image_listado });
			}
			
		} catch (Exception err) {
			
			Log.e("ListViewItemCategoriaVino->set_item->", (err!=null && err.getMessage()!=null) ? err.getMessage() : "ERR NULL");
		}

	}
	
	class get_image_task extends AsyncTask<String, Void, Bitmap> {
		
		ImageView image_view;
		// The wine the row showed when the load started; a recycled row may show another by the end.
		String task_vino_id = vino_id;
		
		public get_image_task(ImageView p_view) {
			
			image_view = p_view;
		}

		@Override
    	protected Bitmap doInBackground(String... p_arguments) {
    		
    		Bitmap bitmap = null;
    		
			try {
				
				if (getContext()!=null) {
					// Adds a thumb_ prefix to the list image name, so "abc.jpg" loads
					// "thumb_abc.jpg".
					String image_file = "thumb_" + p_arguments[0];
					
					// A failure here is logged and null is returned, which onPostExecute ignores.
					bitmap = Util.get_image(getContext(),image_file);	
				}
				
			} catch (Exception err) {
				
				Log.e("ListViewItemCategoriaVino->get_image_task->doInBackground", (err!=null && err.getMessage()!=null) ? err.getMessage() : "ERR NULL");
			}
			
			return bitmap;
    	}
    	
		@Override
    	protected void onPostExecute(Bitmap p_bitmap) {
            
    		// Runs on the UI thread. A null bitmap, or a row now bound to another wine, leaves the
    		// row as it is.
    		if (p_bitmap!=null && task_vino_id.equals(vino_id)) {
    			try {
    		        
    				image_view.setImageBitmap(Util.make_gradient(p_bitmap));
    		        
    			} catch (Exception err) {
    				
    				Log.e("ListViewItemCategoriaVino->get_image_task->onPostExecute", (err!=null && err.getMessage()!=null) ? err.getMessage() : "ERR NULL");
    			}
    		}
        }
    }
	
	@Override
	public boolean onTouchEvent (MotionEvent event) {
		
		// Touches in the star zone return true, including down and move events, so the row's own
		// click handling never sees them. The zone starts at the checkbox width plus
		// checkbox_touch_dp_extension (subtracted as given) from the right edge. For example, a
		// width of 400, a checkbox of 40 and an extension of 20 give x ≥ 340.
		boolean result = true;
		
		// Analizar si se ha pulsado el checkbox
		if (event.getX() >= (this.getWidth() - cb_estrella.getWidth() - getContext().getResources().getInteger(R.integer.checkbox_touch_dp_extension))) {
			
			// Only the release toggles the star, so one tap flips it exactly once.
			if (event.getAction() == MotionEvent.ACTION_UP) {

				if (cb_estrella.isChecked()) {
					
					// Quitamos lista de favoritos
					cb_estrella.setChecked(false);
					// The checkbox is updated before the favourites list. vino_id is the id from
					// the last set_item call.
					new UserListsManager().add_remove_favoritos(getContext(),UserListsManager.LIST_ACTIONS.REMOVE, vino_id);			
					
				} else {
					
				 	// Guardamos en lista de favoritos
					cb_estrella.setChecked(true);
					new UserListsManager().add_remove_favoritos(getContext(),UserListsManager.LIST_ACTIONS.SAVE, vino_id);

				}
			}
			
		} else {
			
			result = super.onTouchEvent(event);
		}
			
		return result;
	}
}
