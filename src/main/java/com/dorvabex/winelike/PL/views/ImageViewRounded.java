/*
 * Draws the view's bitmap scaled to the measured size inside a rounded rectangle with a 1-pixel
 * black border. ImageView's own drawing is not called. The constructors only set RelativeLayout
 * params, either wrap-content or an explicit size; the sized one takes height before width. onDraw
 * draws nothing when there is no bitmap or the view has zero width or height. Any exception, such
 * as a drawable that is not a BitmapDrawable, is logged instead of thrown.
 */
package com.dorvabex.winelike.PL.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

@SuppressLint("DrawAllocation")
public class ImageViewRounded extends ImageView {

	public ImageViewRounded(Context context) {
		
		super(context);
	
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
	}

	public ImageViewRounded(Context context, int p_height, int p_width) {
		
		super(context);
	
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(p_width,p_height);
		setLayoutParams(params);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	
		try {
			BitmapDrawable drawable = (BitmapDrawable) getDrawable();
			
	        // The size check matters because createScaledBitmap cannot scale to a zero dimension.
	        if (drawable != null && drawable.getBitmap() != null && getWidth()!=0 && getHeight()!=0) {          
	            
	        	RectF rectF = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());

	    		Bitmap fullSizeBitmap = drawable.getBitmap();

	    		//Create a scaled bitmap of the rectangle size
	    		Bitmap scaledBitmap = Bitmap.createScaledBitmap(fullSizeBitmap, getMeasuredWidth(), getMeasuredHeight(), true);
	    		
	    		// The bitmap already matches the rectangle exactly, so the shader maps it 1:1 and
	    		// CLAMP only affects points outside it.
	    		BitmapShader bitmapShader = new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
	    		
	    		//-- Dibujar imagen
	    		Paint paint = new Paint();
	    		paint.setShader(bitmapShader);
	    		paint.setAntiAlias(true); 
	    		
	    		// The corner radius is 10 px in both directions. The shader fills only the rounded
	    		// area, so the corners are left unpainted.
	    		canvas.drawRoundRect(rectF, 10, 10, paint);
	    		
	    		
    			//-- Dibujar borde
	    		Paint paint2 = new Paint();
	    		paint2.setAntiAlias(true); 
	    		paint2.setColor(Color.BLACK);
	    		paint2.setStrokeWidth(1);
	    		paint2.setStyle(Style.STROKE);
	    		
	    		// The border is drawn after the image so it lies on top of the image's edge.
	    		canvas.drawRoundRect(rectF, 10, 10, paint2);
	        }
		} catch (Exception err) {
			
			Log.e("ImageViewRounded->onDraw->", (err!=null && err.getMessage()!=null) ? err.getMessage() : "ERR NULL");
		}
	}
}
