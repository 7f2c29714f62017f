/*
 * Keeps the signed-in user's wine lists in step with the server: favourites, likes, dislikes and
 * tags. Each public method starts an AsyncTask that posts the user id and the wine id, plus a tag
 * for tags, to server_url/<action>/<list> through the shared HttpConnection. Only when the reply
 * contains "ok" does the task change the matching list in the Data singleton, so a failed call
 * leaves local state as it was. Every task catches all exceptions and yields false.
 */
package com.dorvabex.winelike.BL;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvabex.winelike.DL.Data;
import com.dorvabex.winelike.DL.entities.EntityTag;
import com.dorvabex.winelike.R;

import java.util.HashMap;
import java.util.Map;

public class UserListsManager
{
	/**
	 * The lowercase text from toString forms the first path segment, so SAVE combined with
	 * "/favorito" posts to ".../save/favorito".
	 */
	public enum LIST_ACTIONS
	{
		SAVE("save"),
		REMOVE("remove");
		
		private final String action_str;
		
		private LIST_ACTIONS(String p_action_str)
		{
			action_str = p_action_str;
		}
		
		public String toString()
		{
			return action_str;
		}
	}
	
	/**
	 * Returns at once, because the request and the list update run on the task's background
	 * thread. p_vino_id arrives in the task as p_param[0].
	 */
	public void add_remove_favoritos(Context p_context, LIST_ACTIONS p_action, String p_vino_id)
	{
		new add_remove_favoritos_task(p_context, p_action).execute(p_vino_id);
	}
	
	public void add_remove_me_gusta(Context p_context, LIST_ACTIONS p_action, String p_vino_id)
	{
		new add_remove_me_gusta_task(p_context, p_action).execute(p_vino_id);
	}
	
	public void add_remove_no_me_gusta(Context p_context, LIST_ACTIONS p_action, String p_vino_id)
	{
		new add_remove_no_me_gusta_task(p_context, p_action).execute(p_vino_id);
	}
	
	/**
	 * The tag is passed second, so the task reads it as p_param[1].
	 */
	public void add_remove_tag(Context p_context, LIST_ACTIONS p_action, String p_vino_id, String p_tag)
	{
		new add_remove_tag_task(p_context, p_action).execute(p_vino_id, p_tag);
	}
	
	//
	// FAVORITOS
	//
	class add_remove_favoritos_task extends AsyncTask<String, Void, Boolean>
	{
		Context context;
		/**
		 * Fixed at construction, it picks both the URL segment and whether the local list gains or
		 * loses the id.
		 */
		LIST_ACTIONS action;
		
		public add_remove_favoritos_task(Context p_context, LIST_ACTIONS p_action)
		{
			context = p_context;
			action  = p_action;
		}
		
		@Override
		protected Boolean doInBackground(String... p_param)
		{
			try
			{
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("user", Data.get_instance().usuario.id);
				parameters.put("vino", p_param[0]);
				
				// contains("ok") is a substring test: any body with "ok" anywhere in it counts as
				// success, while the ":ERROR:" markers do not. A null reply throws here and ends
				// in the catch as false.
				if(HttpConnection.get_instance().post_invoke(context.getString(R.string.server_url), action + "/favorito", parameters).contains("ok"))
				{
					switch(action)
					{
						// The local list changes only after the server confirms, so it mirrors
						// what the server accepted.
						case SAVE:  Data.get_instance().usuario.list_favoritos.add(p_param[0]);
									break;
						case REMOVE: Data.get_instance().usuario.list_favoritos.remove(p_param[0]);
									 break;
					}
					
					return true;
				}
				else
				{
					return false;
				}
			}
			catch(Exception err)
			{
				// Covers a missing argument, a missing user in Data and a null reply alike.
				return false;
			}
		}
	}
	
	//
	// ME GUSTA
	//
	class add_remove_me_gusta_task extends AsyncTask<String, Void, Boolean>
	{
		Context context;
		LIST_ACTIONS action;
		
		public add_remove_me_gusta_task(Context p_context, LIST_ACTIONS p_action)
		{
			context = p_context;
			action  = p_action;
		}
		
		@Override
		protected Boolean doInBackground(String... p_param)
		{
			try
			{
				// Same flow as the favourites task, but against the "megusta" path and
				// list_me_gusta.
				String vino_id = p_param[0];
				
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("user", Data.get_instance().usuario.id);
				parameters.put("vino", vino_id);
				
				if(HttpConnection.get_instance().post_invoke(context.getString(R.string.server_url), action + "/megusta", parameters).contains("ok"))
				{
					switch(action)
					{
						case SAVE:  Data.get_instance().usuario.list_me_gusta.add(vino_id);
									break;
						case REMOVE: Data.get_instance().usuario.list_me_gusta.remove(vino_id);
									 break;
					}
					
					return true;
				}
				else
				{
					return false;
				}
			}
			catch(Exception err)
			{
				return false;
			}
		}
	}
	
	//
	// NO ME GUSTA
	//
	class add_remove_no_me_gusta_task extends AsyncTask<String, Void, Boolean>
	{
		Context context;
		LIST_ACTIONS action;
		
		public add_remove_no_me_gusta_task(Context p_context, LIST_ACTIONS p_action)
		{
			context = p_context;
			action  = p_action;
		}
		
		@Override
		protected Boolean doInBackground(String... p_param)
		{
			try
			{
				// Same flow against "nomegusta" and list_no_me_gusta. The like and dislike lists
				// are updated separately, so adding a wine here leaves list_me_gusta as it is.
				String vino_id = p_param[0];
				
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("user", Data.get_instance().usuario.id);
				parameters.put("vino", vino_id);
				
				if(HttpConnection.get_instance().post_invoke(context.getString(R.string.server_url), action + "/nomegusta", parameters).contains("ok"))
				{
					switch(action)
					{
						case SAVE:  Data.get_instance().usuario.list_no_me_gusta.add(vino_id);
									break;
						case REMOVE: Data.get_instance().usuario.list_no_me_gusta.remove(vino_id);
									 break;
					}
					
					return true;
				}
				else
				{
					return false;
				}
			}
			catch(Exception err)
			{
				return false;
			}
		}
	}
	
	//
	// TAGS
	//
	class add_remove_tag_task extends AsyncTask<String, Void, Boolean>
	{
		Context context;
		LIST_ACTIONS action;
		
		public add_remove_tag_task(Context p_context, LIST_ACTIONS p_action)
		{
			context = p_context;
			action  = p_action;
		}
		
		@Override
		protected Boolean doInBackground(String... p_param)
		{
			try
			{
				String vino_id = p_param[0];
				// A call with only a wine id throws here and returns false without contacting the
				// server.
				String tag = p_param[1];
				
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("user", Data.get_instance().usuario.id);
				parameters.put("vino", vino_id);
				parameters.put("tag", tag);
				
				if(HttpConnection.get_instance().post_invoke(context.getString(R.string.server_url), action + "/tag", parameters).contains("ok"))
				{
					EntityTag item = null;
					
					// An entry matches only when both the wine id and the tag name are equal, so
					// one wine can carry several tags and one tag can sit on several wines.
					for(EntityTag i : Data.get_instance().usuario.list_tag)
					{
						if(i.vino_id.equals(vino_id) && i.nombre.equals(tag))
						{
							item = i;
							break;
						}
					}
					
					switch(action)
					{
						case SAVE: 
									// The search keeps list_tag free of duplicate pairs, so saving
									// an existing pair after the server's "ok" changes nothing
									// locally.
									if(item == null)
									{
										Data.get_instance().usuario.list_tag.add(new EntityTag(vino_id, tag));
									}
									break;
									
						case REMOVE:
									// Removing a pair not held locally still counts as success
									// once the server has replied "ok".
									if(item != null)
									{
										Data.get_instance().usuario.list_tag.remove(item);
									}
									 break;
					}
					
					return true;
				}
				else
				{
					return false;
				}
			}
			catch(Exception err)
			{
				return false;
			}
		}
	}
}
