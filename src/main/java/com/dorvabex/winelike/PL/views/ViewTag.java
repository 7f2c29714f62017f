/*
 * A rounded, clickable tag chip holding one line of white text. Each click flips its checked
 * state, swaps the background between the normal and selected drawables, and reports the new state
 * and the tag text to the listener given at construction.
 */
package com.dorvabex.winelike.PL.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvabex.winelike.R;

/**
 * The lint check is silenced because the only constructor takes text, state and listener, so the
 * view is built in code rather than inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class ViewTag extends LinearLayout implements View.OnClickListener
{
    OnCheckedListener listener;
    String text;
    boolean is_checked;

    interface OnCheckedListener { void OnChecked(boolean p_checked,String p_text); }

    public ViewTag(Context context, String p_text,boolean p_checked,OnCheckedListener p_listener)
    {
        super(context);

        listener=p_listener;
        text=p_text;
        is_checked=p_checked;

        // These LinearLayout params extend MarginLayoutParams, which ViewTags casts child params
        // to when measuring and laying out.
        LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Only left and top margins are set, spacing each tag from the previous one on its line
        // and from the line above.
        params.setMargins(getResources().getInteger(R.integer.tag_margin_left), getResources().getInteger(R.integer.tag_margin_top),0,0);

        setLayoutParams(params);
        setBackgroundResource(R.drawable.rounded_layout_tag);
        setClickable(true);
        setOnClickListener(this);
        // Applies the initial checked state, replacing the plain background set above when the tag
        // starts checked.
        set_background();

        TextViewCustom tv=new TextViewCustom(getContext(),null);
        tv.setText(text);
        tv.setTextSize(getResources().getInteger(R.integer.tag_text_size));
        tv.setLines(1);
        tv.setTextColor(getContext().getResources().getColor(android.R.color.white));

        addView(tv);
    }

    @Override
    public void onClick(View v)
    {
        // The state flips before the listener call, so the listener receives the new value.
        is_checked=!is_checked;
        set_background();

        if (listener!=null && text!=null) listener.OnChecked(is_checked,text);
    }

    void set_background()
    {
        if (is_checked)
            setBackgroundResource(R.drawable.rounded_layout_tag_selected);
        else
            setBackgroundResource(R.drawable.rounded_layout_tag);
    }
}
