// Stand-in for the Facebook SDK (a sign-in service, not rebuilt). The feed dialog is a plain dialog that
// shows the post: name, link and picture.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.Session;

public class WebDialog extends Dialog
{
    WebDialog(Context p_context, String p_text)
    {
        super(p_context);
        TextView text = new TextView(p_context);
        text.setText(p_text);
        setContentView(text);
    }

    public static class FeedDialogBuilder
    {
        private final Context context;
        private final Bundle parameters;

        public FeedDialogBuilder(Context p_context, Session p_session, Bundle p_parameters)
        {
            context = p_context;
            parameters = p_parameters;
        }

        public WebDialog build()
        {
            return new WebDialog(context, parameters.getString("name") + "\n" + parameters.getString("link") + "\n" + parameters.getString("picture"));
        }
    }
}
