package com.solrinia.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds textures for one GL context. Register them with addTexture, then loadAllTextures uploads
 * them and assigns their GL names.
 */
public final class TextureLibrary {
	private GL10 gl;
	private Context context;
	private ArrayList<Texture> textures;
	/**
	 * Bitmap rows run top-down while GL texture t runs bottom-up, so every image is flipped before
	 * upload.
	 */
	private Matrix flipY = new Matrix();
	/**
	 * Reused one-element array for glGenTextures, so loading allocates no array per texture.
	 */
	int[] mTextureNameWorkspace;

	public TextureLibrary(final GL10 gl, final Context context) {
		this.gl = gl;
		this.context = context;
		textures = new ArrayList<Texture>();
		mTextureNameWorkspace = new int[1];

		// for flipping the image about y-axis
		flipY.postScale(1, -1);
	}

	/**
	 * Deletes every listed name but keeps the list, so loadAllTextures can upload them again in a
	 * new context.
	 */
	public void release() {
		// TODO call release within onpause and also the destroy method
		// TODO remember to re-enable texturing if turning off!
		// TODO remember to re-addTextures after recreating the library
		int[] texNames = new int[textures.size()];
		for (int i = 0; i < texNames.length; i++) {
			texNames[i] = textures.get(i).name;
		}
		IntBuffer texNamesBuffer = IntBuffer.wrap(texNames);
		gl.glDeleteTextures(textures.size(), texNamesBuffer);
	}

	/**
	 * A resource and filter already listed are ignored, so a later call never replaces an earlier
	 * entry's material.
	 */
	public void addTexture(final int resource, final int filter) {
		final Texture t = new Texture(resource, filter);
		if (!isTextureInList(t)) textures.add(t);
	}

	// material parameters
	public void addTexture(final int resource, final int filter, final int type, final FloatBuffer materialParams) {
		final Texture t = new Texture(resource, filter, type, materialParams);
		if (!isTextureInList(t)) textures.add(t);
	}

	private boolean isTextureInList(final Texture t) {
		boolean result = false;
		for (Texture ti : textures) {
			if (ti.equals(t)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns -1 if the pair was never added, or if it was added but not yet loaded.
	 */
	public int getTextureName(final int resource, final int filter) {
		int name = -1;
		for (Texture t : textures) {
			if (t.resource == resource && t.getFilter() == filter) {
				name = t.name;
				break;
			}
		}
		return name;
	}

	/**
	 * Each call generates fresh names for every texture, overwriting the names stored before.
	 */
	public void loadAllTextures() {
		for (Texture t : textures) {
			loadTexture(t);
		}
	}

	private void loadTexture(final Texture t) {
		gl.glGenTextures(1, mTextureNameWorkspace, 0);
		final int textureName = mTextureNameWorkspace[0];
		t.name = textureName;

		final InputStream is = context.getResources().openRawResource(t.resource);
		Bitmap b;

		try {
			final Bitmap temp = BitmapFactory.decodeStream(is);
			// Copy made through flipY; the decoded original is recycled right after.
			b = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), flipY, false); // flip y-axis
			temp.recycle();
		} finally {
			try {
				is.close();
			} catch (final IOException e) {
			}
		}

		// A filter outside the five constants matches no case, so no image is uploaded to this
		// name.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName);

		// load texture as per filtering params
		switch (t.getFilter()) {
		case Texture.NEAREST: // pixels are square and blocky when you get close up
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, b, 0);
			break;

			// fallthrough; falls through to execute both LINEAR_CLAMPED and LINEAR's calls
		case Texture.LINEAR_CLAMPED:
			// clamps texture into bottom-corner when you try and repeat
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		case Texture.LINEAR:
			// extrapolates pixel colors when you get close up to make it look smooth
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, b, 0);
			break;

		// Sets clamping and then falls through to MIPMAP, as LINEAR_CLAMPED does into LINEAR.
		case Texture.MIPMAP_CLAMPED:
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		case Texture.MIPMAP:
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_LINEAR);
			buildMipmap(b);
			break;
		}

		// Texel color is multiplied by the current vertex color or lighting.
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

		if (t.materialParams != null) gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, t.materialType, t.materialParams);

		// recycling bitmap after it has been loaded in mipmap generation
		b.recycle();
	}

	/**
	 * Uploads one level per halving until 1x1. For 256x64 that is 9 levels: 256x64, 128x32 … 4x1,
	 * 2x1, 1x1. Each level is scaled from the one before, and that one is then recycled, including
	 * the caller's bitmap.
	 */
	private static void buildMipmap(Bitmap bitmap) {
		int level = 0, height = bitmap.getHeight(), width = bitmap.getWidth();

		while (height >= 1 || width >= 1) {
			// First, generate the texture from our bitmap and set it to texture level
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, bitmap, 0);

			// We are done.
			if (height == 1 && width == 1) break;

			// Increase the mipmap level
			level++;

			height /= 2;
			width /= 2;
			// Keeps the shorter side at 1 so the longer side keeps halving.
			if (height < 1) height = 1;
			if (width < 1) width = 1;
			final Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, width, height, true);

			// Clean up
			bitmap.recycle();
			bitmap = bitmap2;
		}
	}
}
