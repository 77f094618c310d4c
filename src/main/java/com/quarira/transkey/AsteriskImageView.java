package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/**
 * The asterisk that stands for a typed character in the input of a TransKeyView.
 * The screen reader skips it.
 */
public class AsteriskImageView extends ImageView {

	/**
	 * owner is not kept; only context reaches the view.
	 */
	public AsteriskImageView(TransKeyView owner, Context context) {
		super(context);
		// Never takes focus, so focus stays on the other views of the input.
		setFocusable(false);
		setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
	}
}
