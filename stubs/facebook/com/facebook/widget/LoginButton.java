// Stand-in for the Facebook SDK (a sign-in service, not rebuilt). A button showing a word; a tap makes a new
// Session the active one and asks the host activity to sign in with startActivityForResult.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionLoginBehavior;

import java.util.List;

public class LoginButton extends Button implements View.OnClickListener
{
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";

    public LoginButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setText("Facebook");
        setOnClickListener(this);
    }

    public void setReadPermissions(List<String> p_permissions)
    {
    }

    public void setLoginBehavior(SessionLoginBehavior p_behavior)
    {
    }

    @Override
    public void onClick(View v)
    {
        Session.setActiveSession(new Session());

        ((Activity) getContext()).startActivityForResult(new Intent(ACTION_LOGIN), Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE);
    }
}
