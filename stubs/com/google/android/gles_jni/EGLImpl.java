// Host stand-in for the device's EGL and GL (test class path only), see the class comment.
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Host stand-in (test class path only) for the device's EGL and GL, which are a renderer and a
 * device: it replaces android-all's EGLImpl, whose natives can't run on the host, and draws
 * nothing. Its contexts hand out a GL10/GL11 that records every call the code sends, as
 * {name, arguments...}; eglSwapBuffers closes a frame. glGenTextures hands out names 1, 2, 3...;
 * a glDrawElements record holds its index count and the x, y, z of the vertices it reads.
 * EGLContext.getEGL() returns this object; get() gives a copy of the frames so far, the calls
 * since the last swap last. Only JDK types come out, because Robolectric's sandbox loads classes
 * of its own.
 */
public class EGLImpl implements EGL10, Supplier<List<List<Object[]>>> {
	private final List<List<Object[]>> frames = new ArrayList<>();
	private List<Object[]> pending = new ArrayList<>();
	private int lastTextureName;

	private final EGLDisplay display = new EGLDisplay() {};
	private final EGLConfig config = new EGLConfig() {};

	@Override
	public synchronized List<List<Object[]>> get() {
		List<List<Object[]>> copy = new ArrayList<>(frames);
		copy.add(new ArrayList<>(pending));
		return copy;
	}

	private synchronized void record(Object... call) {
		pending.add(call);
	}

	private synchronized int newTextureName() {
		return ++lastTextureName;
	}

	/** A context whose GL records into this EGL. */
	private final class Context extends EGLContext {
		private final GL gl = (GL) Proxy.newProxyInstance(GL11.class.getClassLoader(),
				new Class<?>[] {GL10.class, GL11.class}, (proxy, method, args) -> {
					args = args == null ? new Object[0] : args;
					onGLCall(method.getName(), args);
					Class<?> type = method.getReturnType();
					return type == boolean.class ? (Object) false : type == int.class ? (Object) 0
							: type == float.class ? (Object) 0f : null;
				});
		// glVertexPointer's buffer, with its position then, and stride
		private ByteBuffer vertices;
		private int verticesStart, verticesStride;

		@Override
		public GL getGL() {
			return gl;
		}

		private void onGLCall(String name, Object[] args) {
			switch (name) {
			case "glGenTextures": {
				int n = (Integer) args[0];
				int[] names = (int[]) args[1];
				int offset = (Integer) args[2];
				for (int i = 0; i < n; i++) {
					names[offset + i] = newTextureName();
				}
				record(name, Arrays.copyOfRange(names, offset, offset + n));
				break;
			}
			case "glDeleteTextures": {
				int n = (Integer) args[0];
				int[] names = new int[n];
				if (args[1] instanceof IntBuffer) {
					((IntBuffer) args[1]).duplicate().get(names);
				} else {
					System.arraycopy((int[]) args[1], (Integer) args[2], names, 0, n);
				}
				record(name, names);
				break;
			}
			case "glVertexPointer":
				vertices = args[3] instanceof ByteBuffer ? (ByteBuffer) args[3] : null;
				verticesStart = vertices == null ? 0 : vertices.position();
				verticesStride = (Integer) args[2];
				record(name, args[0], args[2]);
				break;
			case "glDrawElements":
				record(name, args[1], positions((Integer) args[1], (ShortBuffer) args[3]));
				break;
			default:
				Object[] call = new Object[args.length + 1];
				call[0] = name;
				System.arraycopy(args, 0, call, 1, args.length);
				record(call);
			}
		}

		/** x, y, z of vertices 0 up to the highest index that the draw reads. */
		private float[] positions(int count, ShortBuffer indices) {
			int vertexCount = 0;
			for (int i = 0; i < count; i++) {
				vertexCount = Math.max(vertexCount, indices.get(indices.position() + i) + 1);
			}
			float[] xyz = new float[vertices == null ? 0 : vertexCount * 3];
			for (int i = 0; i < xyz.length; i++) {
				xyz[i] = vertices.getFloat(verticesStart + (i / 3) * verticesStride + (i % 3) * 4);
			}
			return xyz;
		}
	}

	@Override
	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		synchronized (this) {
			pending.add(new Object[] {"eglSwapBuffers"});
			frames.add(pending);
			pending = new ArrayList<>();
		}
		return true;
	}

	@Override
	public EGLDisplay eglGetDisplay(Object nativeDisplay) {
		return display;
	}

	@Override
	public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
		majorMinor[0] = 1;
		majorMinor[1] = 0;
		return true;
	}

	@Override
	public boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs,
			int size, int[] count) {
		configs[0] = config;
		count[0] = 1;
		return true;
	}

	@Override
	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share,
			int[] attributes) {
		record("eglCreateContext");
		return new Context();
	}

	@Override
	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config,
			Object nativeWindow, int[] attributes) {
		record("eglCreateWindowSurface", nativeWindow);
		return new EGLSurface() {};
	}

	@Override
	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read,
			EGLContext context) {
		record("eglMakeCurrent", context);
		return true;
	}

	@Override
	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		record("eglDestroySurface");
		return true;
	}

	@Override
	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		record("eglDestroyContext");
		return true;
	}

	@Override
	public boolean eglTerminate(EGLDisplay display) {
		record("eglTerminate", display);
		return true;
	}

	@Override
	public EGLDisplay eglGetCurrentDisplay() {
		return display;
	}

	@Override
	public int eglGetError() {
		return EGL_SUCCESS;
	}

	// Not called by the code.

	@Override
	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attributes) {
		return null;
	}

	@Override
	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config,
			Object nativePixmap, int[] attributes) {
		return null;
	}

	@Override
	public EGLContext eglGetCurrentContext() {
		return null;
	}

	@Override
	public EGLSurface eglGetCurrentSurface(int readdraw) {
		return null;
	}

	@Override
	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		return false;
	}

	@Override
	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
		return false;
	}

	@Override
	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
		return false;
	}

	@Override
	public String eglQueryString(EGLDisplay display, int name) {
		return null;
	}

	@Override
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
		return false;
	}

	@Override
	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
		return false;
	}

	@Override
	public boolean eglReleaseThread() {
		return false;
	}

	@Override
	public boolean eglWaitGL() {
		return false;
	}

	@Override
	public boolean eglWaitNative(int engine, Object bindTarget) {
		return false;
	}
}
