package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/**
 * A character just typed, as an image in the input of a TransKeyView, until the hide timer
 * turns it into an asterisk. The screen reader skips it, so what is typed is not read out.
 */
public class InputImageView extends ImageView {

	/**
	 * owner is not kept; only context reaches the view.
	 */
	public InputImageView(TransKeyView owner, Context context) {
		super(context);
		// Never takes focus, so focus stays on the other views of the input.
		setFocusable(false);
		setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
	}
}
