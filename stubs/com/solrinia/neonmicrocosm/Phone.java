// The start: the host's part (test class path only) that plays the phone, see the class comment.
package com.solrinia.neonmicrocosm;

import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.microedition.khronos.egl.EGLContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (host's part, test class path only): plays the phone under Robolectric. It opens the
 * launcher's screen, runs the wallpaper on a 480x800 surface for a few seconds and prints what
 * each second drew, opens the settings screen, and destroys the engine. Run it with
 * mvn -q test -Dtest=Phone.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
	private static final int SECONDS = 4;

	@Test
	public void start() throws Exception {
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		System.out.println("Launcher opens " + info.getTitle() + ": "
				+ texts((ViewGroup) info.getWindow().getDecorView()));

		LWService service = Robolectric.setupService(LWService.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 480, 800);
		engine.onVisibilityChanged(true);
		System.out.println("Wallpaper shown on a 480x800 surface");

		int seen = 0;
		for (int second = 1; second <= SECONDS; second++) {
			Thread.sleep(1000);
			List<List<Object[]>> frames = frames();
			frames = frames.subList(seen, frames.size() - 1);
			seen += frames.size();
			System.out.println("second " + second + ": " + frames.size() + " frames; last frame "
					+ (frames.isEmpty() ? "none" : describe(frames.get(frames.size() - 1))));
		}

		PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();
		ListView list = prefs.getListView();
		List<String> entries = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			entries.add(String.valueOf(prefs.getPreferenceScreen().getRootAdapter().getItem(i)));
		}
		System.out.println("Settings open: " + entries);

		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
		List<List<Object[]>> frames = frames();
		System.out.println("Engine destroyed after " + (frames.size() - 1) + " frames; then "
				+ names(frames.get(frames.size() - 1)));
	}

	@SuppressWarnings("unchecked")
	private static List<List<Object[]>> frames() {
		return ((Supplier<List<List<Object[]>>>) EGLContext.getEGL()).get();
	}

	private static String describe(List<Object[]> frame) {
		List<String> draws = new ArrayList<>();
		Object texture = null;
		for (Object[] call : frame) {
			if (call[0].equals("glBindTexture")) {
				texture = call[2];
			} else if (call[0].equals("glDrawElements")) {
				draws.add(call[1] + " indices with texture " + texture);
			}
		}
		return draws.size() + " draws: " + draws;
	}

	private static String names(List<Object[]> calls) {
		List<String> names = new ArrayList<>();
		for (Object[] call : calls) {
			names.add(call[0] + (call.length > 1 && call[1] instanceof int[]
					? java.util.Arrays.toString((int[]) call[1]) : ""));
		}
		return names.toString();
	}

	private static String texts(ViewGroup group) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof TextView) {
				text.append('[').append(((TextView) group.getChildAt(i)).getText()).append("] ");
			} else if (group.getChildAt(i) instanceof ViewGroup) {
				text.append(texts((ViewGroup) group.getChildAt(i)));
			}
		}
		return text.toString();
	}
}
