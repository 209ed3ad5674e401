package com.solrinia.neonmicrocosm;

import static org.junit.Assert.fail;

import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.microedition.khronos.egl.EGLContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs LWService's engine as the phone does and reads what the GL stand-in recorded: frames of
 * calls, each {name, arguments...}.
 */
final class Wallpaper {
	final LWService service = Robolectric.setupService(LWService.class);
	final WallpaperService.Engine engine = service.onCreateEngine();
	final int firstFrame = frames().size();
	private boolean destroyed;

	/** A visible engine on a width x height surface. */
	Wallpaper(int width, int height) {
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		resize(width, height);
		engine.onVisibilityChanged(true);
	}

	static void setPref(String key, Object value) {
		android.content.SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			editor.putString(key, (String) value);
		}
		editor.commit();
	}

	void resize(int width, int height) {
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, width, height);
	}

	void tap(float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	void destroy() {
		if (!destroyed) {
			destroyed = true;
			engine.onDestroy();
		}
	}

	/** Every frame this engine swapped so far. */
	List<List<Object[]>> drawn() {
		List<List<Object[]>> frames = frames();
		return frames.subList(firstFrame, frames.size());
	}

	/** The next n frames to be swapped. */
	List<List<Object[]>> next(int n) {
		return since(frames().size(), n);
	}

	/** n frames from the index from on, once swapped. */
	static List<List<Object[]>> since(int from, int n) {
		long end = System.currentTimeMillis() + 30000;
		while (frames().size() < from + n) {
			if (System.currentTimeMillis() > end) {
				fail("no frames drawn");
			}
			sleep(10);
		}
		return frames().subList(from, from + n);
	}

	/** The renderer's objects: renderer, its timer, world, the world's particles... */
	Object renderer(String... path) {
		Object object = field(engine, "renderer");
		for (String name : path) {
			object = field(object, name);
		}
		return object;
	}

	/** The calls sent after the last frame, such as those of release. */
	static List<Object[]> afterLastFrame() {
		List<List<Object[]>> all = all();
		return all.get(all.size() - 1);
	}

	@SuppressWarnings("unchecked")
	private static List<List<Object[]>> all() {
		return ((Supplier<List<List<Object[]>>>) EGLContext.getEGL()).get();
	}

	static List<List<Object[]>> frames() {
		List<List<Object[]>> all = all();
		return all.subList(0, all.size() - 1);
	}

	static List<Object[]> calls(List<Object[]> frame, String name) {
		List<Object[]> calls = new ArrayList<>();
		for (Object[] call : frame) {
			if (call[0].equals(name)) {
				calls.add(call);
			}
		}
		return calls;
	}

	/** The last draw of a frame: the particles' quads, x, y, z of 4 corners each. */
	static float[] particleCorners(List<Object[]> frame) {
		List<Object[]> draws = calls(frame, "glDrawElements");
		return (float[]) draws.get(draws.size() - 1)[2];
	}

	/** The camera's position: CameraBase.move ends each frame's transform with -pos. */
	static double[] cameraPos(List<Object[]> frame) {
		List<Object[]> moves = calls(frame, "glTranslatef");
		Object[] move = moves.get(moves.size() - 1);
		return new double[] {-(Float) move[1], -(Float) move[2], -(Float) move[3]};
	}

	/**
	 * A world direction in the camera's view space: the three glRotatef calls of
	 * CameraBase.move, applied as GL does (the last call first, right-handed, in degrees).
	 */
	static double[] toView(List<Object[]> frame, double[] v) {
		List<Object[]> rotations = calls(frame, "glRotatef");
		for (int i = rotations.size() - 1; i >= rotations.size() - 3; i--) {
			Object[] r = rotations.get(i);
			double a = Math.toRadians((Float) r[1]), sin = Math.sin(a), cos = Math.cos(a);
			int axis = (Float) r[2] != 0 ? 0 : (Float) r[3] != 0 ? 1 : 2;
			int p = (axis + 1) % 3, q = (axis + 2) % 3;
			double[] w = v.clone();
			w[p] = v[p] * cos - v[q] * sin;
			w[q] = v[p] * sin + v[q] * cos;
			v = w;
		}
		return v;
	}

	static Object field(Object object, String name) {
		try {
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(object);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
