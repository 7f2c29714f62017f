/*
 * Lets a LinearLayout's background be a horizontal two-colour gradient set from XML. The attribute
 * constructor reads gradient_left_color and gradient_right_color from the LinearLayoutGradient
 * styleable. If either is non-zero, fill_gradient installs a PaintDrawable whose shader factory
 * builds the gradient. The code-only constructor sets no gradient.
 */
package com.dorvabex.winelike.PL.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.dorvabex.winelike.R;

public class LinearLayoutGradient extends LinearLayout {

	public LinearLayoutGradient(Context context) {
		
		super(context);
	}
	
	public LinearLayoutGradient(Context context, AttributeSet attrs) {
		
		super(context, attrs);		
		
		TypedArray custom_attributes = null;
        
        try  {
             custom_attributes = context.obtainStyledAttributes(attrs,R.styleable.LinearLayoutGradient);
             
             // A missing attribute defaults to 0.
             int left_color = custom_attributes.getColor(R.styleable.LinearLayoutGradient_gradient_left_color, 0);
             int right_color = custom_attributes.getColor(R.styleable.LinearLayoutGradient_gradient_right_color, 0);
             
             // Both colours being 0 means no gradient. If only one is 0, the gradient still runs,
             // for example from red on the left fading to fully transparent on the right.
             if (left_color!=0 || right_color!=0) {
            	 fill_gradient(left_color, right_color);
             }
        
        } finally  {
        
        	// The null check covers obtainStyledAttributes throwing before the array exists;
        	// otherwise the TypedArray is always recycled.
        	if (custom_attributes!=null)
        		custom_attributes.recycle();
		}
	}
	
	//---------------------------------------------------------------------------------	
	//--
	//-- fill_gradient
	//--
	//---------------------------------------------------------------------------------
	private void fill_gradient(final int p_left_color, final int p_right_color) {
		
		try {
			ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
				@Override
				public Shader resize(int width, int height) {
					
					// The factory runs whenever the drawable is resized, and it uses the view's
					// current width rather than the width argument. The gradient runs from the
					// left colour at x 0 to the right colour at the right edge, and is constant
					// vertically.
					return new LinearGradient(0, 0, LinearLayoutGradient.this.getWidth(), 0, new int[] { p_left_color , p_right_color }, new float[] { 0, 1 }, Shader.TileMode.CLAMP);
				}

			};

			PaintDrawable p = new PaintDrawable();
			p.setShape(new RectShape());
			p.setShaderFactory(sf);

			setBackgroundDrawable(p);
		
		} catch (Exception err) {
			
			Log.e("LinearLayoutGradient->fill_gradient->", (err!=null && err.getMessage()!=null) ? err.getMessage() : "ERR NULL");
		}
	}
}
