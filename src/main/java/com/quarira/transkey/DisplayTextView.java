package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/**
 * A character of the kept input, drawn again in the text input of a TransKeyView.
 * The screen reader skips it, so what is typed is not read out.
 */
public class DisplayTextView extends TextView {

	/**
	 * owner is not kept; only context reaches the view.
	 */
	public DisplayTextView(TransKeyView owner, Context context) {
		super(context);
		// Never takes focus, so focus stays on the other views of the input.
		setFocusable(false);
		setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
	}
}
