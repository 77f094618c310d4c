/*
 * A cursor that blinks by toggling its own visibility every 500 ms while attached to a window. It
 * fills itself with black unless customImage is set, which leaves the background to show.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * The blinking cursor at the end of the input: its background image when customImage, else a line.
 */
public class CursorView extends View implements Runnable {

	private static final long BLINK_MILLI = 500;

	public boolean customImage = false;

	private boolean shown = true;

	public CursorView(Context context) {
		super(context);
		setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(this, BLINK_MILLI);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the pending callback ends the blink loop, since run reposts itself each time.
		removeCallbacks(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void run() {
		shown = !shown;
		setVisibility(shown ? VISIBLE : INVISIBLE);
		postDelayed(this, BLINK_MILLI);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!customImage) {
			canvas.drawColor(Color.BLACK);
		}
	}
}
