package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/**
 * A character of the kept input, as an image, drawn again when a TransKeyView is made.
 * The screen reader skips it, so what is typed is not read out.
 */
public class KeyImageView extends ImageView {

	/**
	 * owner is not kept; only context reaches the view.
	 */
	public KeyImageView(TransKeyView owner, Context context) {
		super(context);
		// Never takes focus, so focus stays on the other views of the input.
		setFocusable(false);
		setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
	}
}
