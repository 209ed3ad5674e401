/*
 * Holds one texture's raw resource id, filter mode and optional material settings, plus the GL
 * name it gets once loaded; resource and filter together identify it.
 */
package com.solrinia.graphics;

import java.nio.FloatBuffer;

public final class Texture {
	public static final int NEAREST = 0;
	public static final int LINEAR = 1;
	public static final int MIPMAP = 2;
	public static final int LINEAR_CLAMPED = 3;
	public static final int MIPMAP_CLAMPED = 4;

	public int resource = -1;
	public int name = -1;
	private int filter = NEAREST;
	public int materialType;
	public FloatBuffer materialParams;

	public Texture(final int resource, final int filter) {
		this.resource = resource;
		this.filter = filter;
	}

	// with material parameters
	public Texture(final int resource, final int filter, final int type, final FloatBuffer materialParams) {
		this.resource = resource;
		this.filter = filter;
		materialType = type;
		this.materialParams = materialParams;
	}

	public int getFilter() { return filter; }

	@Override
	public boolean equals(final Object o) {
		boolean result = false;
		try {
			// Two textures match when resource and filter agree, with name and material fields
			// ignored; a non-Texture argument yields false through the caught cast exception.
			final Texture t = (Texture) o;
			if (resource == t.resource && filter == t.filter) result = true;
		} catch (final ClassCastException e) {
		} // returns false
		return result;
	}
}
