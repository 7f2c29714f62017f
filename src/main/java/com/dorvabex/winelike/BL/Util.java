/*
 * Gathers UI and caching helpers: a signature hash of the installed package, slide animations, a
 * horizontal fade over bitmaps, a progress dialog and two bitmap loaders. get_image and
 * get_google_map first resolve a file inside the app's files directory through get_file_in and
 * decode it if it is present. Otherwise they download through HttpConnection and save the result
 * as a PNG for the next call. On failure they delete the partly written file and return null, so a
 * bad download is not kept.
 */
package com.dorvabex.winelike.BL;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorvabex.winelike.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class Util
{
	public enum SLIDE_OPTIONS
	{
		UP,
		DOWN
	}
	
	/**
	 * Resolves p_name under p_base and rejects any name whose canonical path leaves that
	 * directory. With base "/data/files", "a.png" passes. "../x" resolves to "/data/x" and ""
	 * resolves to the base itself; neither has the base-plus-separator prefix, so both throw
	 * IOException.
	 */
	private static File get_file_in(File p_base, String p_name) throws IOException
	{
		File file = new File(p_base, p_name);
		
		if(!file.getCanonicalPath().startsWith(p_base.getCanonicalPath() + File.separator))
		{
			throw new IOException("Invalid file name: " + p_name);
		}
		
		return file;
	}
	
	/**
	 * Returns null when the package has more than one signature or when any lookup fails.
	 */
	public static String get_hash(Context p_context)
	{
		String hash = null;
		
		try
		{
			PackageInfo pack_info = p_context.getPackageManager().getPackageInfo(p_context.getPackageName(), PackageManager.GET_SIGNATURES);
			
			// Only hashed when the package carries exactly one signature
			if(pack_info.signatures.length == 1)
			{
				// "SHA" selects SHA-1, so the digest is 20 bytes, and Base64.DEFAULT ends the text
				// with a line break.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(pack_info.signatures[0].toByteArray());
				hash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
			}
		}
		catch(Exception err)
		{}
		
		return hash;
	}
	
	public static void slide_animation(Context p_context, View p_view, SLIDE_OPTIONS p_slide)
	{
		int animationid;
		
		// Every value other than UP selects slide_down.
		switch(p_slide)
		{
			case UP : 	animationid = R.animator.slide_up;
						break;
					  
			default : 	animationid = R.animator.slide_down;
						break;
		}
		
		Animation slide_anim = AnimationUtils.loadAnimation(p_context, animationid);
		
		if(slide_anim != null)
		{
			// reset rewinds the animation and clearAnimation stops any running one on the view, so
			// repeated calls restart the slide from its beginning.
			slide_anim.reset();
			
			if(p_view != null)
			{
				p_view.clearAnimation();
				p_view.startAnimation(slide_anim);
			}
		}
	}
	
	
	//
	// MAKE GRADIENT
	//
	public static Bitmap make_gradient(Bitmap p_bitmap)
	{
		Bitmap bitmap;
		
		try
		{
			// Draws onto a new ARGB_8888 copy, so the input bitmap is left unchanged and the
			// result has an alpha channel for the fade.
			bitmap = Bitmap.createBitmap(p_bitmap.getWidth(), p_bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas my_canvas = new Canvas(bitmap);
		
			my_canvas.drawBitmap(p_bitmap, 0, 0, null);

	        // Opaque white from the left edge to half the width, then white fading to fully
	        // transparent at the right edge.
	        int[] my_colors = { 0xFFFFFFFF, 0xFFFFFFFF, 0x00FFFFFF };
	        float[] my_pos = {0, 0.5f, 1};
			
	        Shader my_shader = new LinearGradient(0, 0, p_bitmap.getWidth(), 0, my_colors, my_pos, Shader.TileMode.CLAMP);
			Paint my_paint = new Paint();
			
			my_paint.setShader(my_shader);
			// MULTIPLY multiplies both colour and alpha by the gradient. The left half stays as
			// drawn; at three quarters of the width an opaque pixel ends near alpha 0x80, and at
			// the right edge it reaches 0.
			my_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
			my_canvas.drawRect(0, 0, p_bitmap.getWidth(), p_bitmap.getHeight(), my_paint);
		}
		catch(Exception err)
		{
			Log.e("Util->make_gradient->", ((err != null) && (err.getMessage() != null)) ? err.getMessage() : "ERR NULL");
			// A null input or a failed allocation yields null.
			bitmap = null;
		}
		
		return bitmap;
	}
	
 
	public static Bitmap get_google_map(Context p_context, String p_id, String p_latitud, String p_longitud, String p_zoom, int p_width, int p_height)
	{
		Bitmap bitmap;
		File image = null;
		
		try
		{
			// Maps are cached per p_id, so a later call with the same id reuses the stored image
			// even if the coordinates, zoom or size differ.
			image = get_file_in(p_context.getFilesDir(), p_id + ".jpg");
			
			if(image.exists())
			{
				bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
			}
			else
			{
				bitmap = HttpConnection.get_instance().get_static_map(p_context, p_latitud, p_longitud, p_zoom, p_width, p_height);
				
				FileOutputStream os = new FileOutputStream(image);
				// A failed download leaves bitmap null, so compress throws and the catch removes
				// the empty file that FileOutputStream just created.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				os.flush();
				os.close();
			}
		}
		catch(Exception err)
		{
			Log.e("Util->get_google_map", ((err != null) && (err.getMessage() != null)) ? err.getMessage() : "ERR NULL");
			
			// Deleting here keeps a half-written file from being decoded as a cached image on the
			// next call.
			if((image != null) && (image.exists()))
			{
				image.delete();
			}
			
			bitmap = null;
		}
		
		return bitmap;
	}
	
	//
	// PROGRESS BAR DIALOG
	//
	public static Dialog get_progress_dialog(Context p_context)
	{
		Dialog dialog;
		
		try
		{
			dialog = new Dialog(p_context, R.style.DialogCustom);
	        
			// Back cannot close the dialog, so the caller must dismiss it. Clearing the dim flag
			// and making the window transparent leaves only the spinner visible.
			dialog.setCancelable(false);
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.addContentView(new ProgressBar(p_context), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		} 
		catch(Exception err)
		{
			Log.e("Util->get_progress_dialog->", ((err != null) && (err.getMessage() != null)) ? err.getMessage() : "ERR NULL");
			dialog = null;
		}
		
		return dialog;
	}
	
	public static String get_image_url(Context p_context, String p_image_file)
	{
		// Builds the thumbnail URL by putting "thumb_" before the name, so "a.png" becomes
		// images_url + "thumb_a.png", with no separator added.
		return p_context.getString(R.string.images_url) + "thumb_" + p_image_file;
	}
	
	public static Bitmap get_image(Context p_context, String p_image_file)
	{
		Bitmap bitmap;
		File image = null;
		
		try
		{
			// Checked before any directory is created, so a name that leaves the files directory
			// fails without side effects.
			File target = get_file_in(p_context.getFilesDir(), p_image_file);
			
			if(p_image_file.contains("/"))
			{
				// Only the first segment of the name is created as a directory, e.g. "vinos" for
				// "vinos/a.png".
				image = new File(p_context.getFilesDir(), p_image_file.split("/")[0]);
				
				if(!image.exists())
				{
					image.mkdir();
				}
			}
			
			// Reassigned to the target before any download, so a failed download makes the catch
			// delete the file rather than the directory.
			image = target;
			
			if(image.exists())
			{
				bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
			}
			else
			{
				// get_server_image receives the name without the "thumb_" prefix, so the full-size
				// image is fetched.
				bitmap = HttpConnection.get_instance().get_server_image(p_context, p_image_file);
				
				FileOutputStream os = new FileOutputStream(image);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				os.flush();
				os.close();
			}
		}
		catch(Exception err)
		{
			Log.e("Util->get_image", ((err != null) && (err.getMessage() != null)) ? err.getMessage() : "ERR NULL");
			
			if((image != null) && (image.exists()))
			{
				image.delete();
			}
			
			bitmap = null;
		}
		
		return bitmap;
	}
}
