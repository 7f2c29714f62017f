/*
 * Cycles an image view through a fixed list of advertisement drawables. The constructor posts the
 * view itself to a Handler. Each run shows the current image, advances counter and posts itself
 * again after advertisement_show_time. Detaching the view removes the pending run.
 */
package com.dorvabex.winelike.PL.views;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.dorvabex.winelike.R;

public class ImageViewAdvertisement extends ImageView implements Runnable {
	
	int[] image_list = new int[] { R.drawable.advertisement1, 
		   	   				       R.drawable.advertisement2};
	int counter;
	
	Handler handler;
	
	public ImageViewAdvertisement(Context context) {
		 
        super(context);
        
        counter = 0;
 
        handler = new Handler();
        handler.post(this);
    }
	
	@Override
	public void run() {
		  setImageDrawable(getContext().getResources().getDrawable(image_list[counter]));
		  counter++;
		  // Wraps around, so with two images counter goes 0, 1, 0, 1 and so on.
		  if (counter == image_list.length) counter = 0;

		  // Each run posts the next one, until the view leaves its window.
		  handler.postDelayed(this, getResources().getInteger(R.integer.advertisement_show_time));
    }
	
	@Override
	protected void onDetachedFromWindow() {
		  super.onDetachedFromWindow();
		  handler.removeCallbacks(this);
	}
}
