/*
 * Runs each wallpaper engine's OpenGL ES drawing on a thread of its own. The engine passes
 * Android's surface, size, visibility and destroy callbacks to its GLThread, which keeps that
 * state under its own monitor and is woken by notifyAll. The thread sets up EGL and one context
 * when it starts. It then loops: it waits until a surface exists and the wallpaper is visible,
 * makes a window surface if it has none, tells the renderer about creation and size changes, and
 * draws and swaps. releaseSurface blocks its caller until the EGL surface is dropped, and
 * requestExitAndWait blocks until the thread has ended.
 */
package com.solrinia.graphics;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A WallpaperService whose engines draw with OpenGL ES on a thread of their own.
 */
public abstract class GLWallpaperService extends WallpaperService {

	/**
	 * Called on the engine's GL thread.
	 */
	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}

	/**
	 * Hands the surface, its size and the visibility to the GL thread that setRenderer starts.
	 */
	public class GLEngine extends Engine {
		/**
		 * Set only by setRenderer, and every callback below uses it, so setRenderer has to come
		 * first.
		 */
		private GLThread glThread;

		public void setRenderer(final Renderer renderer) {
			glThread = new GLThread(renderer, getSurfaceHolder());
			glThread.start();
		}

		@Override
		public void onVisibilityChanged(final boolean visible) {
			glThread.setVisible(visible);
		}

		@Override
		public void onSurfaceChanged(final SurfaceHolder holder, final int format, final int width,
				final int height) {
			glThread.setSurface(width, height);
		}

		@Override
		public void onSurfaceDestroyed(final SurfaceHolder holder) {
			glThread.releaseSurface();
		}

		/**
		 * Returns once the GL thread has ended and released its surface and context.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			glThread.requestExitAndWait();
		}
	}

	/**
	 * Draws frames while the surface exists and the wallpaper is visible, and waits otherwise.
	 * One context serves the thread's whole life; a new window surface is made each time the
	 * surface comes back.
	 */
	private static final class GLThread extends Thread {
		private final Renderer renderer;
		private final SurfaceHolder holder;
		private final EGLConfigChooser configChooser = new DefaultConfigChooser();
		private final EGLContextFactory contextFactory = new DefaultContextFactory();
		private final EGLWindowSurfaceFactory surfaceFactory = new DefaultWindowSurfaceFactory();

		private EGL10 egl;
		private EGLDisplay display;
		/**
		 * Non-null only between a successful createWindowSurface and the next destroySurface, and
		 * touched only by the GL thread.
		 */
		private EGLSurface surface;

		// Guarded by this.
		private boolean hasSurface, visible, sizeChanged, exit, surfaceInUse;
		/**
		 * Latest size from setSurface; run copies it under the lock before drawing.
		 */
		private int width, height;

		GLThread(final Renderer renderer, final SurfaceHolder holder) {
			super("GLThread");
			this.renderer = renderer;
			this.holder = holder;
		}

		synchronized void setVisible(final boolean visible) {
			this.visible = visible;
			notifyAll();
		}

		synchronized void setSurface(final int width, final int height) {
			this.width = width;
			this.height = height;
			hasSurface = true;
			sizeChanged = true;
			notifyAll();
		}

		synchronized void releaseSurface() {
			hasSurface = false;
			notifyAll();
			try {
				// destroySurface clears surfaceInUse, so this caller waits until the GL thread
				// gets there. If no frame ever started, the flag is already false and the wait is
				// skipped. An interrupt ends the wait early.
				while (surfaceInUse) {
					wait();
				}
			} catch (final InterruptedException e) {
			}
		}

		void requestExitAndWait() {
			synchronized (this) {
				exit = true;
				notifyAll();
			}
			try {
				// join returns once run has left its finally block, so by then the surface and the
				// context are both destroyed.
				join();
			} catch (final InterruptedException e) {
			}
		}

		@Override
		public void run() {
			egl = (EGL10) EGLContext.getEGL();
			display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			// The version pair filled in here is never read.
			egl.eglInitialize(display, new int[2]);
			final EGLConfig config = configChooser.chooseConfig(egl, display);
			final EGLContext context = contextFactory.createContext(egl, display, config);
			GL10 gl = null;
			try {
				while (true) {
					final boolean resized;
					final int w, h;
					synchronized (this) {
						// wait releases the lock so the engine's setters can run. Each wake-up
						// without a surface drops the EGL surface, and releaseSurface waits for
						// exactly that.
						while (!exit && !(hasSurface && visible)) {
							if (!hasSurface) {
								destroySurface();
							}
							wait();
						}
						if (exit) {
							break;
						}
						// Set before the lock is released, so a releaseSurface that arrives
						// mid-frame blocks until the surface is destroyed.
						surfaceInUse = true;
						// A freshly made surface always counts as resized. When the surface comes
						// back at the same 480 by 800, surface is still null, so onSurfaceChanged
						// runs again.
						resized = sizeChanged || surface == null;
						sizeChanged = false;
						w = width;
						h = height;
					}

					if (surface == null) {
						surface = surfaceFactory.createWindowSurface(egl, display, config, holder);
						if (surface == null) {
							// There is no window surface yet. While the surface still exists and
							// is visible, the loop tries again at once without waiting.
							continue;
						}
						egl.eglMakeCurrent(display, surface, surface, context);
						// The context outlives surfaces, so onSurfaceCreated runs once per thread;
						// later surfaces only get onSurfaceChanged, through resized.
						if (gl == null) {
							gl = (GL10) context.getGL();
							renderer.onSurfaceCreated(gl, config);
						}
					}
					if (resized) {
						renderer.onSurfaceChanged(gl, w, h);
					}
					renderer.onDrawFrame(gl);
					egl.eglSwapBuffers(display, surface);
				}
			} catch (final InterruptedException e) {
			} finally {
				// destroySurface calls notifyAll, which needs this monitor, and it also wakes a
				// releaseSurface caller that is still waiting.
				synchronized (this) {
					destroySurface();
				}
				// Destroyed only after its surface is unbound and gone; an interrupt also ends the
				// loop through this path.
				contextFactory.destroyContext(egl, display, context);
			}
		}

		// Called with the lock held.
		private void destroySurface() {
			if (surface != null) {
				// Unbinds the context first, so the surface is no longer current when it is
				// destroyed.
				egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
						EGL10.EGL_NO_CONTEXT);
				surfaceFactory.destroySurface(egl, display, surface);
				surface = null;
			}
			// Cleared even when there is no surface, so a waiting releaseSurface caller goes on
			// whether or not a frame was drawn.
			surfaceInUse = false;
			notifyAll();
		}
	}
}
