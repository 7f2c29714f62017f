/*
 * Shows an error message in the layout_error layout inside a dialog whose window is neither dimmed
 * nor given a background. Callers create it with build or the constructor, chain set_message and
 * set_on_back_pressed_listener, then show it. Pressing back first runs the base Dialog handling
 * and then calls the listener, if one was set.
 */
package com.dorvabex.winelike.PL.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvabex.winelike.R;

public class DialogError extends Dialog {
	
	//---------------------------------------------------------------------------------
	//--
	//-- INTERFACES
	//--
	//---------------------------------------------------------------------------------

	public interface OnBackPressedListener {
        void OnBackPressed();
    }
	
	//---------------------------------------------------------------------------------
	//--
	//-- ATRIBUTOS
	//--
	//---------------------------------------------------------------------------------
	
	OnBackPressedListener on_back_pressed_listener;
	
	//---------------------------------------------------------------------------------
	//--
	//-- BUILD
	//--
	//---------------------------------------------------------------------------------
	
	public static DialogError build(Context p_context) {
		
		return new DialogError(p_context);
	}
	
	//---------------------------------------------------------------------------------
	//--
	//-- CONSTRUCTORES
	//--
	//---------------------------------------------------------------------------------
	
	public DialogError(Context context) {
		
		super(context, R.style.DialogCustom);
		// Without clearing this flag the screen behind would be darkened. With the transparent
		// background below, only what layout_error draws is visible.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setContentView(R.layout.layout_error);
		
	}

	//---------------------------------------------------------------------------------
	//--
	//-- SETTERs
	//--
	//---------------------------------------------------------------------------------

	public DialogError set_message(String p_message) {
		
		// Needs the content view set in the constructor, since findViewById only finds tv_error
		// inside it.
		TextView tv_message = (TextView)findViewById(R.id.tv_error);
		tv_message.setText(p_message);
		
		return this;
	}
	
	public DialogError set_on_back_pressed_listener(OnBackPressedListener p_callback) {
		
		on_back_pressed_listener = p_callback;
		
		return this;
	}
	
	@Override
	public void onBackPressed() {
		
		// The base handling runs before the listener, so the listener sees the dialog after back
		// has already been handled.
		super.onBackPressed();
		
		// The listener is optional; with none set, back only does the base Dialog behaviour.
		if (on_back_pressed_listener!=null) {
			on_back_pressed_listener.OnBackPressed();
		}
	}
}
