package com.solrinia.graphics.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public final class UiUtil {
	/**
	 * True when the display is wider than tall.
	 */
	public static boolean isWidescreen(final Context context) {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels > metrics.heightPixels;
	}

	/**
	 * True on large and extra large screens.
	 */
	public static boolean isTablet(final Context context) {
		final int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
