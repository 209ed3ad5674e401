/*
 * Creates and destroys the single EGL context that the GL thread draws with, passing the display
 * and config it is given straight to EGL.
 */
package com.solrinia.graphics;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * An OpenGL ES 1.x context that shares nothing.
 */
class DefaultContextFactory implements EGLContextFactory {
	@Override
	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
		// No attribute list is passed, so EGL uses its default client version.
		return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, null);
	}

	@Override
	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
		egl.eglDestroyContext(display, context);
	}
}
