/*
 * Shows one of the user's three wine lists (favourites, liked or disliked), chosen by the
 * "page_list" fragment argument. onAttach keeps the hosting activity as click listener and reads
 * the list type. onCreateView builds the list and starts get_mis_vinos_task. The task turns each
 * stored wine id into an EntityVino in the background, taking it from the shared Data.map_vinos
 * cache or fetching it from the server, and sets the adapter on the UI thread. A tap reports the
 * wine's id back to the activity.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvabex.winelike.BL.HttpConnection;
import com.dorvabex.winelike.BL.Util;
import com.dorvabex.winelike.DL.Data;
import com.dorvabex.winelike.DL.entities.EntityVino;
import com.dorvabex.winelike.PL.adapters.AdapterMisVinos;
import com.dorvabex.winelike.PL.views.DialogError;
import com.dorvabex.winelike.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FragmentMisVinosTab extends Fragment implements AdapterView.OnItemClickListener
{
ListView listview;
FragmentMisVinos.PAGE_LIST page_list_type;
MisVinosTabListener mis_vinos_listener;

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
{			
	LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_lista, container, false); 	
    listview = (ListView) view.findViewById(R.id.lv_lista);
    listview.setOnItemClickListener(this);
    
    // A new task starts each time the view is created, so the list reloads whenever the view is
    // rebuilt.
    new get_mis_vinos_task().execute((Void) null);
    
    return view;
}

@Override
public void onAttach(Activity activity) 
{
	super.onAttach(activity);
	
	// The cast throws ClassCastException unless the hosting activity implements
	// MisVinosTabListener.
	this.mis_vinos_listener = (MisVinosTabListener) activity;
	
	// Arguments must carry "page_list" before attach, because doInBackground switches on this
	// value to pick which user list to load.
	this.page_list_type = (FragmentMisVinos.PAGE_LIST) getArguments().getSerializable("page_list");
}
 
public interface MisVinosTabListener 
{
	public void OnMisVinosItemClick(String vino_id);
}

class get_mis_vinos_task extends AsyncTask<Void, Void, Void>
{
Dialog progress_dialog;
AdapterMisVinos adapter;
/**
 * Set on the worker thread and read in onCancelled, so a server failure can be told apart from the
 * user dismissing the progress dialog.
 */
boolean error = false;
			    		
@Override
protected void onPreExecute() 
{
	super.onPreExecute();

	progress_dialog = Util.get_progress_dialog(FragmentMisVinosTab.this.getActivity());
	progress_dialog.show();
	 // Backing out of the progress dialog cancels the task, and AsyncTask then calls onCancelled
	 // instead of onPostExecute, so no adapter is set.
	 progress_dialog.setOnCancelListener( new DialogInterface.OnCancelListener() 
		{
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				get_mis_vinos_task.this.cancel(true);
			}
		});
}

@Override
protected void onCancelled(Void arg0) 
{
	super.onCancelled();
		
	if (progress_dialog != null)
	{
		progress_dialog.dismiss();	
	}
		
	// The error dialog appears only for a server error, not a user cancel, and only while still
	// attached; its back action pops this fragment off the back stack.
	if (error && FragmentMisVinosTab.this.getActivity() != null)
	{
		DialogError.build(FragmentMisVinosTab.this.getActivity())
				   .set_on_back_pressed_listener(new DialogError.OnBackPressedListener() 
			 		{
						@Override
						public void OnBackPressed() 
						{
							FragmentMisVinosTab.this.getActivity().getSupportFragmentManager().popBackStack();
						}
			 		})
			 		.set_message(getString(R.string.dialog_error_1))
			 		.show();
	}
}

@Override
protected Void doInBackground(Void... arg0) 
{
	try
	{
		if (FragmentMisVinosTab.this.getActivity() != null)
		{
			List<String> list = null;
						
			switch (page_list_type) 
			{
				case FAVORITOS:
					list = Data.get_instance().usuario.list_favoritos;
					break;
				case ME_GUSTA:
					list = Data.get_instance().usuario.list_me_gusta;
					break;
				case NO_ME_GUSTA:
					list = Data.get_instance().usuario.list_no_me_gusta;
					break;
			}
			
			// The adapter is filled off the UI thread and handed to the ListView only in
			// onPostExecute.
			adapter = new AdapterMisVinos(new ArrayList<EntityVino>(), page_list_type);
									
			for (String vino_id : list)
			{
				EntityVino vino = null;
				
				// A cached wine needs no request, and every fetched wine is stored in the cache,
				// so later lists reuse it.
				if (Data.get_instance().map_vinos.containsKey(vino_id))
				{
					vino = Data.get_instance().map_vinos.get(vino_id);
				} else
				{
					String response = HttpConnection.get_instance().get_invoke(
												getString(R.string.server_url), 
												"vino", 
												vino_id);
					
					// A reply containing ":ERROR:" marks the load as failed; cancel(true) routes
					// the task to onCancelled and its error dialog.
					if (response.contains(":ERROR:"))
					{
						error = true;
						cancel(true);
					}
					
					Gson gson = new Gson();
					vino = gson.fromJson(response, EntityVino.class);
					
					if (vino != null)
					{
						Data.get_instance().map_vinos.put(vino_id, vino);
					}					
				}
								
				// Ids whose reply parses to null are skipped, so the shown list can be shorter
				// than the stored id list.
				if (vino != null)
				{
					adapter.add(vino);
				}
			}
		}		
	} catch (Exception err)
	{
		// Any exception ends the loop; because the task is not cancelled, onPostExecute still
		// shows the wines added so far.
		Log.e("FragmentMisVinosTab->get_mis_vinos_task->doInBackground", (err != null && err.getMessage() != null) ? err.getMessage() : "ERR NULL");
	}

return null;
}

protected void onPostExecute(Void param) 
{
	try
	{		
		// A null activity means the fragment was detached while loading, so the view is left
		// alone.
		if (FragmentMisVinosTab.this.getActivity() != null)
		{
			listview.setAdapter(adapter);
		}		
	} catch (Exception err)
	{
		Log.e("FragmentMisVinosTab->get_mis_vinos_task->onPostExecute", (err != null && err.getMessage() != null) ? err.getMessage() : "ERR NULL");  
	} finally
	{
		// The finally block dismisses the dialog even when setting the adapter throws.
		if (progress_dialog != null)
		{
			progress_dialog.dismiss();
		}
	}
}
}

@Override
public void onItemClick(AdapterView<?> p_adapter, View p_view, int p_position, long id) 
{
	EntityVino item = (EntityVino) p_adapter.getItemAtPosition(p_position);
	
	mis_vinos_listener.OnMisVinosItemClick(item.id);
	
}    
}
