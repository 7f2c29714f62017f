/*
 * A TextView that loads its typeface from the app's fonts asset folder through set_font, using
 * either the font named in the layout attribute or a fixed default.
 */
package com.dorvabex.winelike.PL.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorvabex.winelike.R;

public class TextViewCustom extends TextView
{
    /**
     * Sets no font, so the view keeps the platform default typeface until set_font is called.
     */
    public TextViewCustom(Context context) {
        super(context);
    }

    /**
     * The font comes from the fontname attribute of the TextViewCustom styleable, falling back to
     * nexa_light.otf. ViewTag passes null attrs to get that fallback.
     */
    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray custom_attributes=null;

        try
        {
            custom_attributes=context.obtainStyledAttributes(attrs, R.styleable.TextViewCustom);

            String customFont = custom_attributes.getString(R.styleable.TextViewCustom_fontname);

            if (customFont!=null)
                set_font(customFont);
            else
                set_font("nexa_light.otf");
        }
        finally {
            // Recycled in finally so the TypedArray goes back to the system even if reading the
            // attribute or set_font throws.
            if(custom_attributes!=null) custom_attributes.recycle();
        }
    }

    public void set_font(String p_font)
    {
        try
        {
            // Names are relative to the assets "fonts" folder, so "nexa_light.otf" loads
            // assets/fonts/nexa_light.otf.
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/"+p_font));
        }
        catch (Exception e)
        {
            // A missing or unreadable font file does not fail the view; it falls back to the bold
            // default typeface.
            setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }
}
