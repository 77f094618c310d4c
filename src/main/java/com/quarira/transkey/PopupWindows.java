/*
 * Wrapper around a PopupWindow that holds the content view, an optional background and a window
 * manager for subclasses. A caller sets the content view first; applyLayout then sets the
 * background, size and touch behaviour before the popup is shown, and it throws if no content view
 * was set. A static helper applies an alternating two-key XOR to a string.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.quarira.transkey.keyderive.KeyDeriver;
import com.quarira.transkey.ba;

public class PopupWindows {
	protected Context      	context;
	protected PopupWindow 	popupWindow;
	protected View 			contentView;
	protected Drawable 		backgroundDrawable;
	protected WindowManager windowManager;
	
	public PopupWindows(Context context) {

		backgroundDrawable = null;
		this.context  = context;
		popupWindow   = new PopupWindow(context);
		windowManager = (WindowManager) context.getSystemService(KeyDeriver.decodeString(""));
	}

	
	public void setBackgroundDrawable(Drawable d) {
		backgroundDrawable = d;
	}
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}	

	protected void applyLayout(int width) {

		if (contentView == null)
			throw new IllegalStateException(ba.K(""));

		// onPrepare does nothing here; subclasses can override it to adjust the content before the
		// window is configured.
		onPrepare();
		// A null backgroundDrawable, which is the constructor default, selects an empty
		// BitmapDrawable.
		if (backgroundDrawable == null)
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		else
			popupWindow.setBackgroundDrawable(backgroundDrawable);	

		// Zero or negative width means wrap content: width 0 gives WRAP_CONTENT, while width 300
		// gives 300 pixels.
		if(width > 0)
			popupWindow.setWidth(width);
		else
			popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);	
		popupWindow.setContentView(contentView);		
	}

	public void setContentView(int root) {
		
		LayoutInflater inflator = (LayoutInflater) 
				context.getSystemService(KeyDeriver.decodeString(""));
		
		setContentView(inflator.inflate(root, null));
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	protected void onPrepare() {}
	protected void onCreateLayout() {}

	/**
	 * Keeps contentView in step with the window so that applyLayout's null check passes.
	 */
	public void setContentView(View root) {
		contentView = root;		
		popupWindow.setContentView(root);
	}
	
	public static String decodeString(String encoded)
	{
		int i; 
		// The output has the input's length. Each pass of the loop consumes two characters,
		// walking down from the last index: for a three-character input, index 2 uses 35, index 1
		// uses 61 and index 0 uses 35. Because XOR is its own inverse, applying it twice restores
		// the input.
		char decoded[] = new char[encoded.length() ];
		
		char toArray[] = encoded.toCharArray();
		
		// counting from the end, characters alternate between XOR keys 35 and 61
		for(i = toArray.length - 1; i >= 0; i--) {
			
			decoded[i] = (char)(toArray[i] ^ (char)35);
			if(--i>=0)
				decoded[i] = (char)(toArray[i] ^(char)61);
		}
		
		return new String (decoded);
		
	}

}
