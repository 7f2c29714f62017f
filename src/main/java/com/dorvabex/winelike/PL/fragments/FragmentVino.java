/*
 * Shows the details of one wine, whose id comes from the fragment arguments, and lets the user
 * share it, mark it, and open its winery. The host activity supplies a listener in onAttach,
 * onCreateView inflates the layout, and the end of the entry animation starts get_vino_task. The
 * task shows a progress dialog, then in the background takes the wine from the Data cache or the
 * server. It also loads the tag list if it is still empty and decodes two images. On the UI thread
 * it binds views and click handlers. Failures are routed through cancellation to an error dialog
 * that pops this fragment.
 */
package com.dorvabex.winelike.PL.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvabex.winelike.BL.HttpConnection;
import com.dorvabex.winelike.BL.UserListsManager;
import com.dorvabex.winelike.BL.Util;
import com.dorvabex.winelike.DL.Data;
import com.dorvabex.winelike.DL.entities.EntityTag;
import com.dorvabex.winelike.DL.entities.EntityVino;
import com.dorvabex.winelike.DL.entities.EntityVinoCepa;
import com.dorvabex.winelike.PL.views.DialogError;
import com.dorvabex.winelike.PL.views.ViewTags;
import com.dorvabex.winelike.R;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class FragmentVino extends Fragment {
	
	/**
	 * Set in onAttach and used when the winery name is tapped, so the fragment must be attached
	 * before results are bound.
	 */
	FragmentBodegas.BodegasListener bodegas_listener;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    	
        return inflater.inflate(R.layout.fragment_vino, container, false);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement BodegasListener, otherwise this cast throws
        // ClassCastException during attach.
        bodegas_listener = (FragmentBodegas.BodegasListener) activity;
    }
    
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    	// nextAnim is 0 when the transaction sets no animation, as after a configuration change: a still
    	// animation stands in, so the load below still starts when it ends.
    	Animation anim = nextAnim != 0 ? AnimationUtils.loadAnimation(getActivity(), nextAnim) : new TranslateAnimation(0, 0, 0, 0);
    	// Each path, whether a loaded or a still animation, gets this listener, so every display
    	// of the fragment starts exactly one load.
    	anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The wine is fetched only once the transition animation ends, and the arguments
				// must carry "vino_id".
				new get_vino_task().execute(getArguments().getString( "vino_id" ));
			}
		});
		return anim;
    }
    
    /**
     * Takes the wine id as its only parameter and yields the wine. Its fields carry state from the
     * background thread to the UI-thread callbacks.
     */
    class get_vino_task extends AsyncTask< String, Void, EntityVino >
    {
    	/**
    	 * Created in onPreExecute and dismissed in onCancelled or in onPostExecute, whichever
    	 * AsyncTask calls.
    	 */
    	Dialog progress_dialog;
    	boolean error = false;
    	/**
    	 * Both bitmaps are decoded in doInBackground so onPostExecute only assigns them to views.
    	 */
    	Bitmap vino_bandera;
    	Bitmap vino_banner;
    	
    	@Override
    	protected void onCancelled(EntityVino result) {
    		super.onCancelled(result);
    		
    		// After cancel(), AsyncTask calls onCancelled instead of onPostExecute, so the dialog
    		// must be closed here too.
    		progress_dialog.dismiss();
    		
    		// When error is false the user closed the progress dialog, and the screen is simply
    		// left without details.
    		if(error) {
    			// The fragment may have been detached while the task ran; without an activity no
    			// dialog can be built.
    			if(getActivity() != null) {
	    			DialogError.build(getActivity())
	    					   .set_on_back_pressed_listener(new DialogError.OnBackPressedListener() {
															
								@Override
								public void OnBackPressed() {
									// Backing out of the error dialog also removes this fragment,
									// returning to the previous screen.
									getActivity().getSupportFragmentManager().popBackStack();
								}
							})
							.set_message(getString(R.string.dialog_error_1))
							.show();
    			}
			}
    	}
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();		
			
			// Shown before any background work so the user can cancel a slow request.
			progress_dialog = Util.get_progress_dialog(getActivity());
        	progress_dialog.show();
        	// Cancel the task when the dialog is cancelled
        	progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected EntityVino doInBackground(String... p_vino_id) {
			EntityVino vino = null;
			
			try
			{
				// Only the first argument is read; execute is called with the single id.
				String vino_id = p_vino_id[0];
				
				// If the fragment is detached, nothing is loaded and null is returned, so
				// onPostExecute only dismisses the dialog.
				if(getActivity() != null)
				{					
					// A wine loaded before is served from the shared map without a network call.
					if(Data.get_instance().map_vinos.containsKey(vino_id))
    				{
						vino = Data.get_instance().map_vinos.get(vino_id);
    				}
					else
					{
						String response = HttpConnection.get_instance().get_invoke(getString(R.string.server_url), "vino", vino_id);
																		
						// Detect error
						if(response.contains(":ERROR:"))
						{
							// The flag tells onCancelled that the cancellation came from the
							// server reply, not from the user closing the progress dialog, so only
							// then is the error dialog shown. The reply is not a wine, so it is
							// neither parsed nor cached.
							error = true;
							cancel(true);
							return null;
						}
												
						Gson gson = new Gson();
						// Gson fills EntityVino fields by matching JSON member names.
						vino = gson.fromJson(response, EntityVino.class);
						// Cached under the requested id, so the next visit to this wine skips the
						// request.
						Data.get_instance().map_vinos.put(vino_id, vino);
					}
					
					// Download list of all tags
					if(Data.get_instance().list_tags.isEmpty())
					{
						// Tags are requested for the current event id held in Data, not for this
						// wine.
						String response = HttpConnection.get_instance().get_invoke(getString(R.string.server_url), "tags", Data.get_instance().evento_id);
						
						// Detect error
						if(response.contains(":ERROR:"))
						{
							error = true;
							cancel(true);
						}
						
						// The anonymous TypeToken subclass keeps the generic List<EntityTag> type
						// that Gson needs to build the elements.
						Type type = new TypeToken< List< EntityTag > >(){}.getType();
						Gson gson = new Gson();
						List< EntityTag > result = gson.fromJson(response, type);
						
						// Only each tag's name is kept in the shared list.
						for(EntityTag item:result)
						{
							Data.get_instance().list_tags.add(item.nombre);
						}
					}
					
					// The banner uses a prefixed name: for image_baner "a.png" the image requested
					// is "thumb_a.png". The flag uses bandera unchanged.
					vino_banner = Util.get_image(getActivity(), "thumb_" + vino.image_baner);
		        	vino_bandera = Util.get_image(getActivity(), vino.bandera);
				}				
			}
			catch(Exception err)
			{
				// Logs the message or "ERR NULL" when the exception carries none.
				Log.e("FragmentVino->get_vino_task->doInBackground", (err != null && err.getMessage() != null) ? err.getMessage():"ERR NULL");
				// Any failure, including a null response or bad JSON, ends in the error dialog
				// instead of the wine details.
				error = true;
				cancel(true);
				return null;
			}
			
			return vino;
		}
		
		@Override
    	protected void onPostExecute(final EntityVino p_vino)
    	{
			try
			{			
				// p_vino is null when the activity was gone in doInBackground; then only the
				// finally block runs.
				if(p_vino != null && getActivity() != null)
	    		{   			
					// UI Components
					LinearLayout layout;
					LinearLayout layout_favoritos;
					LinearLayout layout_me_gusta;
					LinearLayout layout_no_me_gusta;
					LinearLayout layout_menu;
					ScrollView scroll;
					LinearLayout layout_precio;
					TextView textview_precio;
					ImageView iv_vino;
					ImageView iv_vino_bandera;
				    CheckBox checkbox_favoritos;
				    CheckBox checkbox_me_gusta;
				    CheckBox checkbox_no_me_gusta;
					View iv_twitter;
					View iv_facebook;
					TextView textview_titulo;
					TextView textview_cepa;
					TextView textview_bodega;
					TextView textview_region;
					ViewTags view_tags;
	    		
	    			// Views are found through the activity's hierarchy, so the fragment's view
	    			// must already be attached.
	    			layout = (LinearLayout) getActivity().findViewById(R.id.fragment_vino);
	    			layout_favoritos = (LinearLayout) layout.findViewById(R.id.layout_guardar_favoritos);
	    			layout_me_gusta = (LinearLayout) layout.findViewById(R.id.layout_me_gusta);
	    			layout_no_me_gusta = (LinearLayout) layout.findViewById(R.id.layout_no_me_gusta);
	    			layout_menu = (LinearLayout) layout.findViewById(R.id.layout_menu);
	    			scroll = (ScrollView) layout.findViewById(R.id.vino_scroll);
	    			layout_precio = (LinearLayout) layout.findViewById(R.id.layout_bodega_precio);
	    			textview_precio = (TextView) layout.findViewById(R.id.tv_vino_precio);
	            	iv_vino = (ImageView) layout.findViewById(R.id.iv_vino);
	            	iv_vino_bandera = (ImageView) layout.findViewById(R.id.iv_vino_bandera);
	            	checkbox_favoritos = (CheckBox) layout_favoritos.findViewById(R.id.cb_favoritos);
	                checkbox_me_gusta = (CheckBox) layout_me_gusta.findViewById(R.id.cb_me_gusta);
	                checkbox_no_me_gusta = (CheckBox) layout_no_me_gusta.findViewById(R.id.cb_no_me_gusta);
	                iv_twitter = layout.findViewById(R.id.iv_twitter);
	                iv_facebook = layout.findViewById(R.id.iv_facebook);
	                textview_titulo = (TextView) layout.findViewById(R.id.tv_Titulo);
	            	textview_cepa = (TextView) layout.findViewById(R.id.tv_vino_cepa);
	            	textview_bodega = (TextView) layout.findViewById(R.id.tv_vino_bodega);
	            	textview_region = (TextView) layout.findViewById(R.id.tv_vino_region);	            	
	                view_tags = (ViewTags) layout.findViewById(R.id.view_tags);
	                
	                // The tag view gets the wine id before the tags, so it knows which wine they
	                // apply to.
	                view_tags.set_vino_id(p_vino.id);
		            for(String tag:Data.get_instance().list_tags)
		            {
		            	view_tags.add_tag(tag);
		            }
		    	                
	                // The three checkboxes show whether the id is in the user's lists at load
	                // time; later changes go through the click handlers.
	                checkbox_favoritos.setChecked(Data.get_instance().usuario.list_favoritos.contains(p_vino.id));
	                checkbox_me_gusta.setChecked(Data.get_instance().usuario.list_me_gusta.contains(p_vino.id));
	                checkbox_no_me_gusta.setChecked(Data.get_instance().usuario.list_no_me_gusta.contains(p_vino.id));
	            						
	                iv_twitter.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The share intent is built and started on a new thread, not on the UI
							// thread.
							new Thread(
									new Runnable() {
										
										@Override
										public void run() {
											if(p_vino.bodega != null)
											{
												// Share text, mentioning the winery's Twitter user when it has one
												String tweet = getResources().getString(R.string.share_parte_1) + " " +
															   p_vino.nombre +
															   ((p_vino.bodega.twitter_user != null && !p_vino.bodega.twitter_user.isEmpty()) ? 
																	   " " + getResources().getString(R.string.share_parte_2) + " " +
																	   p_vino.bodega.twitter_user + " " : " ") + " " +														   
															   getResources().getString(R.string.share_parte_3);
												
												// The share text is URI-encoded before being
												// appended to the twitter_intent string, then opened
												// with ACTION_VIEW.
												String str_uri = getString(R.string.twitter_intent) + Uri.encode(tweet);
												Uri uri = Uri.parse(str_uri);							
												getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
											}					
										}
									}).start();
						}
					});
	                
	                iv_facebook.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(p_vino.bodega != null)
							{
								// Share text, mentioning the winery's Twitter user when it has one
								String feed = getResources().getString(R.string.share_parte_1) + " " +
										   p_vino.nombre +
										   ((p_vino.bodega.twitter_user != null && !p_vino.bodega.twitter_user.isEmpty()) ? 
												   " " + getResources().getString(R.string.share_parte_2) + " " +
												   p_vino.bodega.twitter_user + " " : " ") + " " +														   
										   getResources().getString(R.string.share_parte_3);
					
					            // Caption and description are set to a single space. The link is a
					            // fixed resource string and the picture is the URL of the wine's
					            // list image.
					            Bundle params = new Bundle();
					            params.putString("name", feed);
					            params.putString("caption", " ");
					            params.putString("description", " ");
					            params.putString("link", getString(R.string.glamout_url));
					            params.putString("picture", Util.get_image_url(getActivity(), p_vino.image_listado));
					            
					            // The feed dialog is built with whatever Facebook session is
					            // currently active.
					            WebDialog feedDialog = (
					                new WebDialog.FeedDialogBuilder(getActivity(),
					                    Session.getActiveSession(),
					                    params))
					                .build();
					            feedDialog.show();
							}
						}
					});
	                
	                layout_favoritos.setOnClickListener(new View.OnClickListener() {
	    				@Override
	    				public void onClick(View v) {
	    					// The checkbox is toggled first, and its new state decides the action:
	    					// checked means SAVE, unchecked means REMOVE.
	    					checkbox_favoritos.setChecked(!checkbox_favoritos.isChecked());
	    					
	    					if(checkbox_favoritos.isChecked())
	    					{
	    						new UserListsManager().add_remove_favoritos(v.getContext(), UserListsManager.LIST_ACTIONS.SAVE, p_vino.id);
	    					}
	    					else
	    					{
	    						new UserListsManager().add_remove_favoritos(v.getContext(), UserListsManager.LIST_ACTIONS.REMOVE, p_vino.id);
	    					}
	    				}
	    			});
	                
	                layout_me_gusta.setOnClickListener(new View.OnClickListener() {
	    				@Override
	    				public void onClick(View v) {
	    					checkbox_me_gusta.setChecked(!checkbox_me_gusta.isChecked());
	    					
	    					if(checkbox_me_gusta.isChecked())
	    					{
	    						new UserListsManager().add_remove_me_gusta(v.getContext(), UserListsManager.LIST_ACTIONS.SAVE, p_vino.id);
	    					    // Liking and disliking exclude each other: saving a like clears a
	    					    // pending dislike in both the checkbox and the stored list.
	    					    if(checkbox_no_me_gusta.isChecked())
	    						{
	    					    	checkbox_no_me_gusta.setChecked(false);
	    							new UserListsManager().add_remove_no_me_gusta(v.getContext(), UserListsManager.LIST_ACTIONS.REMOVE,  p_vino.id);	    					    	
	    						}
	    					}
	    					else
	    					{
	    						new UserListsManager().add_remove_me_gusta(v.getContext(), UserListsManager.LIST_ACTIONS.REMOVE,  p_vino.id);
	    					}
	       			   }
	    			});
	                
	                layout_no_me_gusta.setOnClickListener(new View.OnClickListener() {
	    				@Override
	    				public void onClick(View v) {
	    					// Mirrors the like handler: a new dislike removes an existing like.
	    					checkbox_no_me_gusta.setChecked(!checkbox_no_me_gusta.isChecked());
	    					
		    					if(checkbox_no_me_gusta.isChecked())
		    					{
		    						new UserListsManager().add_remove_no_me_gusta(v.getContext(), UserListsManager.LIST_ACTIONS.SAVE, p_vino.id);
		    						if(checkbox_me_gusta.isChecked())
		    						{
		    							checkbox_me_gusta.setChecked(false);
		        						new UserListsManager().add_remove_me_gusta(v.getContext(), UserListsManager.LIST_ACTIONS.REMOVE, p_vino.id);
		        					}
		    					}
		    					else
		    					{
		    						new UserListsManager().add_remove_no_me_gusta(v.getContext(), UserListsManager.LIST_ACTIONS.REMOVE, p_vino.id);
		    					}
	    				}
	    			});
	                
	                // Bitmaps may be null if Util.get_image found nothing.
	                iv_vino.setImageBitmap(vino_banner);
	                iv_vino_bandera.setImageBitmap(vino_bandera);

	                textview_titulo.setText(p_vino.nombre);
	            	
	            	// Grape names are joined with ", ", for example Malbec and Merlot give
	            	// "Malbec, Merlot". An empty list gives "".
	            	String cepas = "";
	                boolean is_first = true;
	                for (EntityVinoCepa item : p_vino.cepas) {
	                	if(is_first)
	                		is_first = false;
	                	else
	                		cepas += ", ";
	                	
	                	cepas += item.nombre;
	            	}
	                textview_cepa.setText(cepas);
	            	
	                // Bodega link, only when the wine has a winery
	                if(p_vino.bodega != null)
	                {
	                	textview_bodega.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
	                	textview_bodega.setText(p_vino.bodega.nombre);
	                	textview_bodega.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// The host activity receives the winery id and decides how to
									// show it.
									bodegas_listener.OnBodegasItemClick(p_vino.bodega.id);
								}
							});
	                }
	            	
	                textview_region.setText(p_vino.region);
	            	
	            	// Show menu options and Vino info layout
	            	layout_menu.setVisibility(View.VISIBLE);
	            	scroll.setVisibility(View.VISIBLE);
	            	
	            	// The price row is made visible only for a non-empty price; otherwise its
	            	// visibility is left as the layout defines it.
	            	if(p_vino.precio != null && !p_vino.precio.isEmpty())
	            	{
	            		textview_precio.setText(p_vino.precio);
	            		layout_precio.setVisibility(View.VISIBLE);
	            	}
	    		}
			}
			catch(Exception err)
			{
				Log.e("FragmentVino->get_vino_task->onPostExecute", (err != null && err.getMessage() != null) ? err.getMessage():"ERR NULL");				
        	}
			finally
			{
				// Runs even when binding throws, so the progress dialog never stays open after a
				// normal completion.
				progress_dialog.dismiss();
			}
    	}
    }
}
