/*
 * Shows a list of categories and passes a tapped category to the host activity through
 * CategoriasListener. The load starts when the enter animation ends, or at once when there is
 * none, and runs in get_categorias_task. That task reads categories from the Data singleton's
 * map_categorias, fills that map from the server's Categorias/vinos reply only while it is empty,
 * and builds the fragment's adapter. onPostExecute then attaches the adapter to the list. A server
 * error or a failed parse cancels the task, and onCancelled shows an error dialog whose back
 * action pops the back stack.
 */
package com.dorvabex.winelike.PL.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvabex.winelike.BL.HttpConnection;
import com.dorvabex.winelike.BL.Util;
import com.dorvabex.winelike.DL.Data;
import com.dorvabex.winelike.DL.entities.EntityCategoria;
import com.dorvabex.winelike.PL.adapters.AdapterCategorias;
import com.dorvabex.winelike.PL.views.DialogError;
import com.dorvabex.winelike.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import brivaza.winelike.PL.Template;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FragmentCategorias extends Fragment {
	ListView listview;
	AdapterCategorias adapter;
	/**
	 * Set in onAttach and used by the row click listener to report the chosen category.
	 */
	CategoriasListener categorias_listener;	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 
		 ((Template) getActivity()).button_pressed(getClass().getSimpleName());
		
		 LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_lista, container, false);
		 
		 listview = (ListView)layout.findViewById(R.id.lv_lista);
		 
		 // Rows hold EntityCategoria items, so the clicked item is cast and forwarded to the host
		 // activity.
		 listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> p_adapter, View p_view,
						int p_position, long arg3) {
					
					categorias_listener.onCategoriaClick((EntityCategoria)p_adapter.getItemAtPosition(p_position));
				}
			});
		 
		 return layout;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The host activity must implement CategoriasListener, or this cast throws
		// ClassCastException when the fragment attaches.
		categorias_listener = (CategoriasListener) activity;
	}
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		
		Animation anim = null;
		
		// With no transition animation the method returns null, so the default applies, and the
		// load starts at once instead of waiting for an animation to end.
		if (nextAnim != 0) {
			
			anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
			 
			 anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {		
					
					get_categorias();
				}
			});
		}
		else {
			
			get_categorias();
		}
		
		 
		 return anim;
	}
	
	public void get_categorias() {
		
		// The adapter outlives the view, so a view rebuilt from the back stack reattaches the
		// existing list without fetching again. A failed or cancelled load leaves it null.
		if (adapter == null) {
			
			new get_categorias_task().execute((Void)null);
		}
		else {
			
			listview.setAdapter(adapter);
		}
	}
	
	public interface CategoriasListener
	{
	   public void onCategoriaClick(EntityCategoria p_categoria);
	}
	
	class get_categorias_task extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Created in onPreExecute. Cancelling this dialog cancels the task, and both onCancelled
		 * and onPostExecute dismiss it.
		 */
		Dialog progress_dialog;
		boolean error = false;
		
		@Override
	    protected void onCancelled(Void result) {
	        super.onCancelled(result);
	        
	        progress_dialog.dismiss();
	        
	        // No list was shown, so the next get_categorias fetches it again.
	        adapter = null;
	        
	        // getActivity is null once the fragment has detached, and then no dialog can be built.
	        if (error && getActivity() != null) {
	        	
	        	DialogError.build(getActivity())
		    	 .set_on_back_pressed_listener(new DialogError.OnBackPressedListener() {
					
					@Override
					public void OnBackPressed() {
						
						getActivity().getSupportFragmentManager().popBackStack();
					}
				}).set_message(getString(R.string.dialog_error_1)).show();
	        }
	        
	       
	    }
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progress_dialog = Util.get_progress_dialog(getActivity());
	    	progress_dialog.show();
	    	
	    	progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface dialog) {
 					cancel(true);	
				}
			});
		}

		@Override
		protected Void doInBackground(Void... p_param) {
			
			try {
				
				// The adapter is built only if none exists and the fragment is still attached,
				// since getString and the resources need the activity.
				if (adapter == null && getActivity() != null) {
					
					adapter = new AdapterCategorias(new ArrayList<EntityCategoria>());
					
					// map_categorias works as a shared cache: the server is asked only while it is
					// empty, so later loads reuse the categories already fetched.
					if (Data.get_instance().map_categorias.isEmpty())
					{
						String response = HttpConnection.get_instance().get_invoke(
								getString(R.string.server_url), "Categorias/vinos", Data.get_instance().evento_id);
						
						// A reply containing ":ERROR:" counts as a failure: error makes
						// onCancelled show the error dialog.
						if (response.contains(":ERROR:")) {
				        	
				        	error = true;
				        	
				        	cancel(true);
				        }
						
						List<EntityCategoria> list = null;
						
						Gson gson = new Gson();									
						Type type = new TypeToken<List<EntityCategoria>>(){}.getType();
					    list = gson.fromJson(response, type);
					    
					    for (EntityCategoria categoria : list) 
					    {
					    	// Keyed by category id, so if two categories share an id, the later
					    	// one replaces the earlier.
					    	Data.get_instance().map_categorias.put(categoria.id, categoria);
					    }
					}
					
					// Rows are added in the map's iteration order.
					for (Map.Entry<String, EntityCategoria> item : Data.get_instance().map_categorias.entrySet())
					{
					    adapter.add(item.getValue());
					}					
				}
			} 
			catch (Exception e) {
				
				Log.e("FragmentCategorias->get_categorias_task->doInBackground", (e != null && e.getMessage() != null) ? e.getMessage() : "ERR NULL");		
				
				// A malformed reply is a failed load too: onCancelled shows the error dialog.
				error = true;
				cancel(true);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void p_param) {
			
			try {
				
					// If the fragment detached during the load, the adapter is not attached, but
					// the progress dialog is still dismissed in finally.
					if (getActivity() != null)
					{
						listview.setAdapter(adapter);
					}
			} 
			catch (Exception e) {
				
				Log.e("FragmentCategorias->get_categorias_task->onPostExecute", (e != null && e.getMessage() != null) ? e.getMessage() : "ERR NULL");	
			}
			finally{
				
				progress_dialog.dismiss();
			}
		}
	}
}
