/*
 * Walks a view tree depth first, clearing each view's background and any ImageView's drawable,
 * then detaches the children of every ViewGroup except AdapterViews.
 */
package com.quarira.transkey;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Lets go of the drawables of a screen's views when the screen closes.
 */
public class RecycleUtils {

	public static void recursiveRecycle(View root) {
		if (root == null) {
			return;
		}
		root.setBackground(null);
		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
			// AdapterView rejects removeAllViews by throwing, so its children stay attached after
			// being cleared.
			if (!(root instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}
}
