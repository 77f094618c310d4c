/*
 * Caches the screen's pixel size, densities, orientation, size class, SDK level and status bar
 * height, read from a context's resources. init must run before refresh or any getter, since
 * refresh reads the context it stores; calling refresh again after a configuration change brings
 * every cached value up to date.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Size and density of the screen the keypad is laid out on.
 */
public class ScreenInfo {

	public int screenWidth;
	public int screenHeight;
	public int statusBarHeight;
	public int androidOSVersion;
	private float density = 1f;
	private float densityFactor = 1f;
	private int orientation;
	private int screenLayoutSize;
	private Context context;

	public void init(Context context) {
		this.context = context;
		refresh();
	}

	/**
	 * Reads the screen again (after a rotation).
	 */
	public void refresh() {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		Configuration config = resources.getConfiguration();

		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		density = metrics.density;
		densityFactor = metrics.scaledDensity;
		orientation = config.orientation;
		// Masking keeps only the size bits of screenLayout, so isLarge can compare them directly;
		// XLARGE counts as large too.
		screenLayoutSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		androidOSVersion = Build.VERSION.SDK_INT;

		// The status bar height is looked up by its system dimension name; when no such resource
		// exists the id is 0 and the height falls back to 0.
		int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
		statusBarHeight = (resId > 0) ? resources.getDimensionPixelSize(resId) : 0;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getStatusBarHeight() {
		return statusBarHeight;
	}

	public float getDensity() {
		return density;
	}

	// scaled density (density times the user's font scale)
	public float getDensityFactor() {
		return densityFactor;
	}

	public boolean isPortrait() {
		// Undefined or square orientations count as portrait as well.
		return orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	// a tablet-sized screen
	public boolean isLarge() {
		return screenLayoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
