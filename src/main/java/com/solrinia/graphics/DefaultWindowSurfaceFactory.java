package com.solrinia.graphics;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory {
	
    /**
     * Retries every 10 ms, up to 10 times, until EGL returns a non-null surface. Exceptions and
     * interrupts are swallowed; null means that no surface could be made, and the caller may try
     * again later.
     */
    @Override
    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config,
            Object nativeWindow) {
        EGLSurface result = null;
        int tries = 0;
        try {
            result = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
        } catch (Throwable t) {
            // eglCreateWindowSurface threw an exception with allocating
            // a window surface.
        }
        while (result == null && tries++ < 10) {
            // Wait a bit and try again.
            try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
            
            try {
                result = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
            } catch (Throwable t) {
                // eglCreateWindowSurface threw an exception with allocating
                // a window surface.
            }
        }
        return result;
    }

    @Override
    public void destroySurface(EGL10 egl, EGLDisplay display,
            EGLSurface surface) {
        egl.eglDestroySurface(display, surface);
    }
}
