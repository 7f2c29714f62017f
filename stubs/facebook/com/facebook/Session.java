// Stand-in for the Facebook SDK (a sign-in service, not rebuilt). A session is opened by the result of the
// sign-in activity that LoginButton starts: RESULT_OK opens it, and the profile comes in the result's extras
// (id, name, email, birthday).
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.model.GraphObject;

import java.util.HashMap;
import java.util.Map;

public class Session
{
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;
    private static final String[] PROFILE_KEYS = { "id", "name", "email", "birthday" };

    private static Session active_session;

    private boolean opened;
    private GraphObject profile;

    public static Session getActiveSession()
    {
        return active_session;
    }

    public static void setActiveSession(Session p_session)
    {
        active_session = p_session;
    }

    public boolean isOpened()
    {
        return opened;
    }

    public boolean onActivityResult(Activity p_activity, int p_request_code, int p_result_code, Intent p_data)
    {
        if (p_request_code != DEFAULT_AUTHORIZE_ACTIVITY_CODE) return false;

        opened = p_result_code == Activity.RESULT_OK;
        profile = null;

        if (opened && p_data != null && p_data.getStringExtra("id") != null)
        {
            Map<String, Object> properties = new HashMap<String, Object>();
            for (String key : PROFILE_KEYS) properties.put(key, p_data.getStringExtra(key));
            profile = new GraphObject(properties);
        }
        return true;
    }

    public void closeAndClearTokenInformation()
    {
        opened = false;
        profile = null;
    }

    GraphObject get_profile()
    {
        return opened ? profile : null;
    }
}
