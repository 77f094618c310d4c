package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageButton;

/**
 * One key of a keypad. code is the key's index in its keypad's key table, or a function key
 * (a negative code of the keypad that holds it).
 */
public class KeyButton extends ImageButton {

	public int code;

	// character the key stands for, and its place and size in the keypad (set by setBounds)
	public int keyTag;
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int row;
	public int column;
	public String resName;

	// where the magnifier over the key goes: the key's left edge on screen and its width
	public int popupLeft;
	public int popupInset;

	/**
	 * code is fixed here; setBounds does not change it.
	 */
	public KeyButton(Context context, int code) {
		super(context);
		this.code = code;
	}

	public void setBounds(int tag, int x, int y, int width, int height, int row, int column, String resName) {
		this.keyTag = tag;
		this.left = x;
		this.top = y;
		// right and bottom are edges, not sizes: x 10 and width 40 give right 50.
		this.right = x + width;
		this.bottom = y + height;
		this.row = row;
		this.column = column;
		this.resName = resName;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int[] location = new int[2];
		// Read again on every layout, so a moved keypad moves the magnifier with it.
		getLocationOnScreen(location);
		popupLeft = location[0];
		popupInset = r - l;
	}
}
