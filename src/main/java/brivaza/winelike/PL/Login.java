/*
 * Signs the user in with Facebook after an event is chosen, then registers them with the app
 * server and opens Template. If there is an open Facebook session and a stored event id, onCreate
 * goes straight to send_request. Otherwise get_events_task loads the event list into the spinner.
 * Picking an event saves its id in shared preferences and in Data, then reveals the login button.
 * onActivityResult hands the Facebook result to the session and calls send_request once it is
 * open. send_request fetches /me and passes the graph object to login_task, which posts it to
 * save/user and stores the returned user.
 */
package brivaza.winelike.PL;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.dorvabex.winelike.BL.HttpConnection;
import com.dorvabex.winelike.BL.Util;
import com.dorvabex.winelike.DL.Data;
import com.dorvabex.winelike.DL.entities.EntityEvento;
import com.dorvabex.winelike.DL.entities.EntityUsuario;
import com.dorvabex.winelike.PL.adapters.AdapterEventos;
import com.dorvabex.winelike.PL.views.DialogError;
import com.dorvabex.winelike.R;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.model.GraphObject;
import com.facebook.widget.LoginButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Login extends Activity
{
    /**
     * Hidden while a request is running or before an event is picked; the /me and login_task
     * failure paths make it visible again.
     */
    LoginButton login_button;
    /**
     * Whether this dialog is still showing is how the /me callback tells if the user gave up
     * waiting.
     */
    Dialog progress_dialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        
        login_button = (LoginButton) findViewById(R.id.authButton);

        // The email and user_birthday permissions let /me return the email and birthday fields
        // that login_task forwards to the server.
        login_button.setReadPermissions(Arrays.asList("basic_info", "email", "user_birthday"));
        login_button.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
        
		SharedPreferences shared = getSharedPreferences(getString(R.string.evento_shared_preferences_name), MODE_PRIVATE);
		// Null until the spinner listener has stored a chosen event in these preferences.
		String evento_id = shared.getString(getString(R.string.evento_shared_preferences_item_name), null);
		
		// Only a user with both an open session and a stored event skips the picker; any other
		// case loads the event list first.
		if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()
        && evento_id != null)
        {
			// Restores the stored id into Data, the same place onItemSelected writes a fresh pick.
			Data.get_instance().evento_id = evento_id;
            send_request();
        }
        else
        	new get_events_task().execute((Void) null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (Session.getActiveSession() != null)
        {
            // The session must see the result before isOpened is checked, because handing it over
            // is what completes the login the button started.
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
            
            if (Session.getActiveSession().isOpened())
                send_request();
        }
    }
    
    public void send_request()
    {
        progress_dialog = Util.get_progress_dialog(this);
        
        progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				Login.this.finish();
			}
		});
        
        // Cancelling the dialog with Back finishes the activity through the listener above.
        progress_dialog.setCancelable(true);
        progress_dialog.show();
        
        // The picker and button are hidden so no second login or event change can start while /me
        // is pending.
        findViewById(R.id.l_ubicacion).setVisibility(View.INVISIBLE);
        findViewById(R.id.spinner_eventos).setVisibility(View.INVISIBLE);
        login_button.setVisibility(View.INVISIBLE);
        
        new Request(Session.getActiveSession(), "/me", null, HttpMethod.GET,
        new Request.Callback()
        {
            public void onCompleted(Response response)
            {
            	// A dialog that is no longer showing means the user cancelled, so the response is
            	// dropped and the activity closes.
            	if (!progress_dialog.isShowing()) Login.this.finish();
            	else
            	{
	            	// A null graph object means /me failed: the picker comes back and the token is
	            	// cleared, so the next tap starts a fresh Facebook login.
	            	if (response.getGraphObject() == null)
	            	{
	            		findViewById(R.id.l_ubicacion).setVisibility(View.VISIBLE);
	            		findViewById(R.id.spinner_eventos).setVisibility(View.VISIBLE);
	            		login_button.setVisibility(View.VISIBLE);
	            		Session.getActiveSession().closeAndClearTokenInformation();
	            	}
	            	else new login_task().execute(response.getGraphObject());
            	}
            	
            	// Dismissed on every path, after the branch above has read isShowing.
            	progress_dialog.dismiss();
            }
        }).executeAsync();
    }
    
    class get_events_task extends AsyncTask<Void, Void, Void>
    {
    	AdapterEventos adapter;
    	Dialog progress_dialog;
    	
    	/**
    	 * Marks a server or parse failure, as opposed to a user cancel; onCancelled shows the
    	 * error dialog only when this is set.
    	 */
    	boolean error = false;

		@Override
		protected void onCancelled(Void result)
		{
			super.onCancelled(result);
			
			// After cancel(true), AsyncTask runs onCancelled instead of onPostExecute, so the
			// progress dialog must be closed here as well.
			progress_dialog.dismiss();
			
			if (error) DialogError.build(Login.this)
			.set_on_back_pressed_listener(null)
			.set_message(getString(R.string.dialog_error_1))
			.show();
		}
		
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			progress_dialog = Util.get_progress_dialog(Login.this);
			progress_dialog.show();
			progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface arg0)
				{
					// Back on the progress dialog cancels with error still false, so onCancelled
					// closes the dialog silently.
					get_events_task.this.cancel(true);
				}
			});
		}
		
		@Override
		protected Void doInBackground(Void ... p_param)
		{
			try
			{
				String response = HttpConnection.get_instance()
				.get_invoke(Login.this.getString(R.string.server_url), "eventos", "");
				
				// Any body that contains the ":ERROR:" marker counts as a server failure.
				if (response.contains(":ERROR:"))
				{
					error = true;
					cancel(true);
				}
				
				// A TypeToken is needed because a plain class literal cannot carry the List
				// element type Gson must build.
				Type type = new TypeToken<List<EntityEvento>>() {}.getType();
				Gson gson = new Gson();
				
				List<EntityEvento> list_eventos = gson.fromJson(response, type);
				
				// With an empty list the adapter stays null, so the spinner offers nothing to pick
				// and the login button stays hidden.
				if (!list_eventos.isEmpty()) adapter = new AdapterEventos(list_eventos);
			}
			catch (Exception err)
			{
				Log.e("Login->get_events_task->doInBackground", err != null && err.getMessage() != null ? err.getMessage() : "ERR NULL");
				
				error = true;
				cancel(true);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void p_param)
		{
			try
			{
				Spinner spinner_eventos = (Spinner) findViewById(R.id.spinner_eventos);
				
				spinner_eventos.setAdapter(adapter);
				spinner_eventos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
					{
						EntityEvento evento = adapter.getItem(position);
						
						SharedPreferences shared = getSharedPreferences(getString(R.string.evento_shared_preferences_name), MODE_PRIVATE);
						SharedPreferences.Editor editor = shared.edit();
						editor.putString(getString(R.string.evento_shared_preferences_item_name), evento.id);
						// commit writes synchronously, so the id is already on disk when onCreate
						// next reads it.
						editor.commit();
						
						Data.get_instance().evento_id = evento.id;
						
						// The login button appears only after an event id is in Data.
						login_button.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {}
				});
			}
			catch (Exception err)
			{
				Log.e("Login->get_events_task->onPostExecute", err != null && err.getMessage() != null ? err.getMessage() : "ERR NULL");
			}
			finally
			{
				// Runs even if wiring the spinner throws.
				progress_dialog.dismiss();
			}
		}
    }
    
    class login_task extends AsyncTask<GraphObject, Void, EntityUsuario>
    {
		boolean error = false;

    	@Override
		protected void onCancelled(EntityUsuario p_param)
		{
			super.onCancelled();
			
			// Back from the error dialog restores the picker and clears the Facebook token, so the
			// user can pick again and log in afresh.
			if (error) DialogError.build(Login.this)
			.set_on_back_pressed_listener(new DialogError.OnBackPressedListener()
			{
				@Override
				public void OnBackPressed()
				{
					findViewById(R.id.l_ubicacion).setVisibility(View.VISIBLE);
					findViewById(R.id.spinner_eventos).setVisibility(View.VISIBLE);
					login_button.setVisibility(View.VISIBLE);
					Session.getActiveSession().closeAndClearTokenInformation();
				}
			})
			.set_message(getString(R.string.dialog_error_1))
			.show();
		}

		@Override
		protected EntityUsuario doInBackground(GraphObject ... p_graph_object)
		{
			EntityUsuario usuario;
			
			try
			{
				if (p_graph_object[0] == null)
				{
					error = true;
					cancel(true);
				}
				
				GraphObject graph_object = p_graph_object[0];

				Map<String, Object> parameters = new HashMap<String, Object>();
				// Maps the Graph fields id, name, email and birthday to the server's parameter
				// names fbid, nombre, mail and nacimiento.
				parameters.put("fbid",  (String) graph_object.getProperty("id"));
				parameters.put("nombre", (String) graph_object.getProperty("name"));
				parameters.put("mail", (String) graph_object.getProperty("email"));
				parameters.put("nacimiento", (String) graph_object.getProperty("birthday"));
				
				String response = HttpConnection.get_instance()
				.post_invoke(Login.this.getString(R.string.server_url), "save/user", parameters);
				
				// The same ":ERROR:" marker check as for the event list.
				if (response.contains(":ERROR:"))
				{
					error = true;
					cancel(true);
				}
				
				Type type = new TypeToken<List<EntityUsuario>>() {}.getType();
				Gson gson = new Gson();
				
				List<EntityUsuario> list_usuarios = gson.fromJson(response, type);
				// The server returns a list and only its first user is kept; an empty list yields
				// null, and onPostExecute then only logs.
				usuario = !list_usuarios.isEmpty() ? list_usuarios.get(0) : null;
			}
			catch (Exception err)
			{
				Log.e("Login->login_task->doInBackground", err != null && err.getMessage() != null ? err.getMessage() : "ERR NULL");
				
				// A failure is turned into a cancel, so onCancelled shows the error dialog and Back
				// from it gives the picker again.
				usuario = null;
				error = true;
				cancel(true);
			}
			
			return usuario;
		}
		
		protected void onPostExecute(EntityUsuario p_usuario)
		{
			if (p_usuario != null)
			{
				// Clear map data
				Data.get_instance().map_bodegas.clear();
				Data.get_instance().map_categorias.clear();
				Data.get_instance().map_vinos.clear();
				Data.get_instance().list_tags.clear();
				
				// The caches are emptied before the new user is stored, so nothing cached for an
				// earlier user or event reaches Template.
				Data.get_instance().usuario = p_usuario;
				
				Intent i = new Intent(Login.this, Template.class);
				startActivity(i);
				// Finishing removes Login from the task, so Back in Template does not return to
				// the sign-in screen.
				finish();
			}
			else Log.e("Login->login_task->onPostExecute", "p_usuario null");
		}
	}
}
