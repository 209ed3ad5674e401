package com.solrinia.graphics;

import com.badlogic.gdx.graphics.Color;

public final class ColorUtil {
	/**
	 * Converts an Android ARGB int, such as 0xFF2A3A7C, to a new gdx Color.
	 */
	public static Color toGDXColor(final int argb) {
		final Color color = new Color();
		Color.argb8888ToColor(color, argb);
		return color;
	}
}
