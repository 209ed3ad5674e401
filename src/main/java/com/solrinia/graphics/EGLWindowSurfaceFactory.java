/*
 * Declares the two calls the GL thread uses to make a window surface for its surface holder each
 * time the surface comes back, and to destroy that surface again.
 */
package com.solrinia.graphics;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * An interface for customizing the eglCreateWindowSurface and eglDestroySurface calls.
 */
interface EGLWindowSurfaceFactory {
	/**
	 * The GL thread treats a null result as having no surface yet, and retries.
	 */
	EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow);

	void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface);
}
