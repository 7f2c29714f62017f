/*
 * Shows the current event's top-ten wines under a header row, loading them only after the
 * fragment's enter animation ends. onCreateAnimation attaches a listener that starts
 * get_topten_task. The task requests "vinos/topten" for Data.evento_id, parses the JSON array into
 * EntityTopTen items in the background and sets the adapter on the UI thread. A server error
 * marker or any exception sets the error flag and cancels, which leads onCancelled to show an
 * error dialog. Taps hand the whole EntityTopTen to the hosting activity, which must implement
 * TopTenListener.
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
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvabex.winelike.BL.HttpConnection;
import com.dorvabex.winelike.BL.Util;
import com.dorvabex.winelike.DL.Data;
import com.dorvabex.winelike.DL.entities.EntityTopTen;
import com.dorvabex.winelike.PL.adapters.AdapterTopTen;
import com.dorvabex.winelike.PL.views.DialogError;
import com.dorvabex.winelike.PL.views.ListViewItemCategoria;
import com.dorvabex.winelike.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import brivaza.winelike.PL.Template;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FragmentTopTen extends Fragment 
{
ListView listview;
TopTenListener topten_listener;

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
{
	((Template) getActivity()).button_pressed(this.getClass().getSimpleName());
	
	LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_lista, container, false);    
    listview = (ListView) view.findViewById(R.id.lv_lista);
    // Unlike the wine-list tab, the whole EntityTopTen item goes to the activity rather than just
    // an id.
    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> p_adapter, View p_view, int p_position, long id) 
			{
				EntityTopTen item = (EntityTopTen) p_adapter.getItemAtPosition(p_position);
				
				topten_listener.OnTopTenItemClick(item);
			}
		});
    
    // encabezado...
    ListViewItemCategoria view_categoria = new ListViewItemCategoria(container.getContext());    		 
    view_categoria.set_item(R.drawable.icono_top_ten, container.getResources().getString(R.string.top_ten_titulo), container.getResources().getColor(R.color.color_titulo));
    // Inserting at index 0 puts the header above the ListView from the inflated layout.
    view.addView(view_categoria, 0);
    
    return view;
}

@Override
public void onAttach(Activity activity) 
{
	super.onAttach(activity);
	
	// The cast throws ClassCastException unless the hosting activity implements TopTenListener.
	this.topten_listener = (TopTenListener) activity;
}

@Override
public Animation onCreateAnimation(int trans, boolean enter, int nextAnim) 
{
	// nextAnim is 0 when the transaction sets no animation, as after a configuration change: a still
	// animation stands in, so the load below still starts when it ends.
	Animation anim = nextAnim != 0 ? AnimationUtils.loadAnimation(getActivity(), nextAnim) : new TranslateAnimation(0, 0, 0, 0);
	// The listener is attached to either animation, so the request and its progress dialog start
	// only once the transition has finished.
	anim.setAnimationListener(new Animation.AnimationListener() 
	{
		public void onAnimationStart(Animation animation) 
		{
		
		}
		public void onAnimationRepeat(Animation animation) 
		{
			
		}
		public void onAnimationEnd(Animation animation) 
		{
			// Each animation end creates a fresh task, since an AsyncTask instance can be executed
			// only once.
			new get_topten_task().execute();
		}
	});
	return anim;
}

public interface TopTenListener 
{
	public void OnTopTenItemClick(EntityTopTen top_ten_item);
}

class get_topten_task extends AsyncTask<Void, Void, String>
{
Dialog progress_dialog;
AdapterTopTen adapter;
/**
 * Lets onCancelled show the error dialog only for failures, not when the user dismisses the
 * progress dialog.
 */
boolean error = false;
			    		
@Override
protected void onPreExecute() 
{
	super.onPreExecute();

	progress_dialog = Util.get_progress_dialog(FragmentTopTen.this.getActivity());
	progress_dialog.show();
	 // Dismissing the progress dialog cancels the task, so onPostExecute is skipped and no adapter
	 // is set.
	 progress_dialog.setOnCancelListener( new DialogInterface.OnCancelListener() 
		{
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				get_topten_task.this.cancel(true);
			}
		});
}

@Override
protected void onCancelled(String result) 
{
	super.onCancelled();
	
	// progress_dialog is always created in onPreExecute, which runs before the task can be
	// cancelled, so no null check is needed.
	progress_dialog.dismiss();	
	
	if (error && FragmentTopTen.this.getActivity() != null)
	{
		DialogError.build(FragmentTopTen.this.getActivity())
				   .set_on_back_pressed_listener(new DialogError.OnBackPressedListener() 
			 		{
						@Override
						public void OnBackPressed() 
						{
							FragmentTopTen.this.getActivity().getSupportFragmentManager().popBackStack();
						}
			 		})
			 		.set_message(getString(R.string.dialog_error_1))
			 		.show();
	}
	
}

@Override
protected String doInBackground(Void... param) 
{
	try
	{
		if (FragmentTopTen.this.getActivity() != null)
		{
			adapter = new AdapterTopTen(new ArrayList<EntityTopTen>());
								
			String response = HttpConnection.get_instance().get_invoke(
																	getString(R.string.server_url), 
																	"vinos/topten",
																	Data.get_instance().evento_id);
			
			// On an error marker the raw reply is returned early, and AsyncTask passes it to
			// onCancelled, which does not use it.
			if (response.contains(":ERROR:"))
			{
				error = true;
				cancel(true);
				return response;
			}
			
			Gson gson = new Gson();			
			// alto truquito para convertir el string devuelto por el servicio en un objeto java...
			Type list_of_entity_topten = new TypeToken<List<EntityTopTen>>(){}.getType();			
			List<EntityTopTen> result = gson.fromJson(response, list_of_entity_topten);
			
			// iteramos por cada elemento de nuestro objeto en java para agregar un item a nuestro adapter
			for (EntityTopTen item : result)
			{
				// Items are added in the order the server sends them, so the list shows that
				// order; an empty array gives an empty list.
				adapter.add(item);
			}
		}		
	}
	catch (Exception err)
	{
		Log.e("FragmentTopTen->get_topten_task->doInBackground", (err != null && err.getMessage() != null) ? err.getMessage() : "ERR NULL");
		
		// A malformed reply is a failed load too: onCancelled shows the error dialog.
		error = true;
		cancel(true);
	}
	
// onPostExecute ignores the result, so a normal load returns null.
return null;
}

protected void onPostExecute(String result) 
{
	try
	{		
		// A null activity means the fragment was detached while loading, so the ListView is not
		// touched.
		if (FragmentTopTen.this.getActivity() != null)
		{
			listview.setAdapter(adapter);
		}		
	} catch (Exception err)
	{
		Log.e("FragmentTopTen->get_topten_task->onPostExecute", (err != null && err.getMessage() != null) ? err.getMessage() : "ERR NULL");  
	} finally
	{
		// The finally block dismisses the dialog even if setting the adapter throws.
		progress_dialog.dismiss();
	}
}
}
    
}
