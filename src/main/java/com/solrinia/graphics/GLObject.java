/*
 * Contract for drawable scene items: register and fetch textures, update settings, draw, release.
 */
package com.solrinia.graphics;

import javax.microedition.khronos.opengles.GL10;

public interface GLObject {
	public void release();
	public void addTextureToLib(TextureLibrary textureLibrary);
	public void setTextureName(TextureLibrary textureLibrary);
	public void updateSettings();
	public void draw(GL10 gl, Timer timer, CameraBase cam);
}
