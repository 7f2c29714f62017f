// Stand-in for the Facebook SDK (a sign-in service, not rebuilt). Only "/me" is answered: with the profile
// of the open session, or with no graph object when there is none. The answer comes on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Request
{
    public interface Callback
    {
        void onCompleted(Response response);
    }

    private final Session session;
    private final String graph_path;
    private final Callback callback;

    public Request(Session p_session, String p_graph_path, Bundle p_parameters, HttpMethod p_method, Callback p_callback)
    {
        session = p_session;
        graph_path = p_graph_path;
        callback = p_callback;
    }

    public void executeAsync()
    {
        final Response response = new Response("/me".equals(graph_path) && session != null ? session.get_profile() : null);

        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                if (callback != null) callback.onCompleted(response);
            }
        });
    }
}
