package com.dorvabex.winelike;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.dorvabex.winelike.BL.Util;

import java.io.File;
import java.io.FileOutputStream;

public class WineLike extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
		// inicialización de la copa de vino degradado
		try{
			// se lee el bitmap original
			Bitmap bitmap_original;
			// The gradient image is built once and saved in the app files directory; later starts
			// find the file and only decode it.
			File      archivo_degradado  	 = new File(this.getApplicationContext().getFilesDir(), "no_image_vino_gradient.png");
			if(archivo_degradado.exists())
				bitmap_original = BitmapFactory.decodeFile(archivo_degradado.getAbsolutePath());
			else{				
				// The cast needs a bitmap resource; otherwise the exception is caught below and no
				// file is written.
				bitmap_original = ((BitmapDrawable)(this.getApplicationContext().getResources().getDrawable(R.drawable.no_image_vino))).getBitmap();
				// los se pasan al estilo degradado
				bitmap_original = Util.make_gradient(bitmap_original);
				// y se comprimen para guardarlos en el directorio de archivos de la aplicación
				// The stream is closed on every path, and a file that could not be written whole is
				// deleted, so a later start builds it again.
				try (FileOutputStream out = new FileOutputStream(archivo_degradado)) {
					if (!bitmap_original.compress(Bitmap.CompressFormat.PNG, 100, out)) archivo_degradado.delete();
					out.flush();
				}
			}
		}
		catch(Exception err){
			// Failures are only logged so startup goes on.
			Log.e("Winelike->",err!=null? (err.getMessage()==null?"ERR NULL":err.getMessage()):"ERR NULL");
		}

	}
}
