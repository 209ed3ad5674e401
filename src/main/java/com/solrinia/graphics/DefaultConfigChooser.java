package com.solrinia.graphics;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Takes the first config with at least RGB 565; the renderer keeps depth testing off.
 */
class DefaultConfigChooser implements EGLConfigChooser {
	private static final int[] ATTRIBUTES = {
			EGL10.EGL_RED_SIZE, 5,
			EGL10.EGL_GREEN_SIZE, 6,
			EGL10.EGL_BLUE_SIZE, 5,
			EGL10.EGL_NONE };

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		EGLConfig[] configs = new EGLConfig[1];
		egl.eglChooseConfig(display, ATTRIBUTES, configs, 1, new int[1]);
		return configs[0];
	}
}
