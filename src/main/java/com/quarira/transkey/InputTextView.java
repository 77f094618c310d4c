package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/**
 * A character just typed, in the text input of a TransKeyView.
 * The screen reader skips it, so what is typed is not read out.
 */
public class InputTextView extends TextView {

	/**
	 * owner is not kept; only context reaches the view.
	 */
	public InputTextView(TransKeyView owner, Context context) {
		super(context);
		// Never takes focus, so focus stays on the other views of the input.
		setFocusable(false);
		setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
	}
}
