/*
 * Drives the live wallpaper end to end under Robolectric through the Wallpaper helper. The tests
 * use it to set preferences, start an engine at a screen size, step frames, tap, resize and change
 * offsets. They also use it to read back each frame's recorded GL and EGL calls and fields of the
 * renderer. The helpers here turn a frame's calls into draws, particle quads and texture counts.
 * Each test builds its own wallpaper, and the After method destroys it.
 */
package com.solrinia.neonmicrocosm;

import static com.solrinia.neonmicrocosm.Wallpaper.afterLastFrame;
import static com.solrinia.neonmicrocosm.Wallpaper.calls;
import static com.solrinia.neonmicrocosm.Wallpaper.cameraPos;
import static com.solrinia.neonmicrocosm.Wallpaper.field;
import static com.solrinia.neonmicrocosm.Wallpaper.particleCorners;
import static com.solrinia.neonmicrocosm.Wallpaper.setPref;
import static com.solrinia.neonmicrocosm.Wallpaper.sleep;
import static com.solrinia.neonmicrocosm.Wallpaper.toView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solrinia.graphics.Timer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LWServiceTest {
	private Wallpaper wallpaper;

	@After
	public void destroy() {
		// A test that failed before building a wallpaper leaves the field null.
		if (wallpaper != null) {
			wallpaper.destroy();
		}
	}

	/** Each draw of a frame as {texture bound, index count}. */
	private static List<int[]> draws(List<Object[]> frame) {
		List<int[]> draws = new ArrayList<>();
		// -1 stands for no bind seen yet in this frame; each draw is paired with the latest bind
		// before it.
		int texture = -1;
		for (Object[] call : frame) {
			if (call[0].equals("glBindTexture")) {
				texture = (Integer) call[2];
			} else if (call[0].equals("glDrawElements")) {
				draws.add(new int[] {texture, (Integer) call[1]});
			}
		}
		return draws;
	}

	private static int particleQuads(List<Object[]> frame) {
		// Four corners of three coordinates make 12 floats per quad, so 1800 floats are 150 quads.
		return particleCorners(frame).length / 12;
	}

	private int generatedTextures() {
		// Sums over every frame drawn so far, so a texture made after the first frame would raise
		// the count.
		List<Object[]> generated = new ArrayList<>();
		for (List<Object[]> frame : wallpaper.drawn()) {
			generated.addAll(calls(frame, "glGenTextures"));
		}
		return generated.size();
	}

	@Test
	public void drawsTheSkyFourTimesAndTheParticlesInOneDrawWithTexturesLoadedOnce() {
		setPref("parts", "150");
		wallpaper = new Wallpaper(480, 800);
		for (List<Object[]> frame : wallpaper.next(5)) {
			List<int[]> draws = draws(frame);
			// Four sky draws with the same texture and count, then one particle draw with a
			// texture of its own.
			assertEquals(5, draws.size());
			for (int i = 1; i < 4; i++) {
				assertTrue(Arrays.equals(draws.get(0), draws.get(i)));
			}
			int[] particles = draws.get(4);
			assertNotEquals(draws.get(0)[0], particles[0]);
			// Six indices per quad. Integer arithmetic makes the upper bound 150 / 24 * 24 * 3 = 6
			// * 24 * 3 = 432 quads.
			assertEquals(0, particles[1] % 6);
			assertTrue(particles[1] > 0 && particles[1] / 6 <= 150 / 24 * 24 * 3);
		}
		List<Object[]> first = wallpaper.drawn().get(0);
		assertEquals(1, calls(first, "eglCreateContext").size());
		// The first frame makes exactly two textures: the first is bound for the sky and the
		// second for the particles.
		List<Object[]> generated = calls(first, "glGenTextures");
		List<int[]> draws = draws(first);
		assertEquals(2, generated.size());
		assertEquals(((int[]) generated.get(0)[1])[0], draws.get(0)[0]);
		assertEquals(((int[]) generated.get(1)[1])[0], draws.get(4)[0]);
		// Still two over all frames, so no later frame makes a texture.
		assertEquals(2, generatedTextures());
	}

	/** The camera's displayed offset, 0 to 1: its shift along its right vector is 12 units. */
	private static double shown(List<Object[]> frame) {
		// The loop itself stays in x = 0, so x comes from the shift alone.
		double[] right = toView(frame, new double[] {1, 0, 0});
		// toView's rows are the camera's axes in the world: right.x is (view of x-axis).x.
		return cameraPos(frame)[0] / right[0] / 12 + 0.5;
	}

	@Test
	public void homeScreenOffsetPansAlongTheRightVectorAndEasesAWrapAround() {
		wallpaper = new Wallpaper(480, 800);
		// The x offset picks the home screen. Each setting is read from the second of two frames,
		// giving it a frame to take effect: 0, 0.5 and 1 show 0, 0.5 and 1.
		wallpaper.engine.onOffsetsChanged(0, 0.5f, 0.25f, 0, 0, 0);
		assertEquals(0, shown(wallpaper.next(2).get(1)), 0.01);
		wallpaper.engine.onOffsetsChanged(0.5f, 0.5f, 0.25f, 0, 0, 0);
		assertEquals(0.5, shown(wallpaper.next(2).get(1)), 0.01);
		wallpaper.engine.onOffsetsChanged(1, 0.5f, 0.25f, 0, 0, 0);
		assertEquals(1, shown(wallpaper.next(2).get(1)), 0.01);

		// Going from 1 straight back to 0 must ease. No step may be 0.5 or more, over five frames
		// must still be short of 0, and the last of 70 frames must end at 0.
		wallpaper.engine.onOffsetsChanged(0, 0.5f, 0.25f, 0, 0, 0);
		List<List<Object[]>> frames = wallpaper.next(70);
		double previous = 1;
		int easing = 0;
		for (List<Object[]> frame : frames) {
			double now = shown(frame);
			assertTrue("jumped from " + previous + " to " + now, Math.abs(now - previous) < 0.5);
			if (now > 0.01) {
				easing++;
			}
			previous = now;
		}
		assertTrue(easing > 5);
		assertEquals(0, previous, 0.01);
	}

	@Test
	public void aTapSpawnsAParticleAheadOfTheCameraThatGrowsAndExpires() {
		setPref("touch", true);
		// A very slow camera keeps the view nearly still between the tap and the frames checked.
		setPref("cam_speed", "0.00005");
		wallpaper = new Wallpaper(480, 800);
		wallpaper.next(2);
		// Frame count before the tap; since starts one frame earlier, so the frame before the
		// spawn can give the camera to compare with.
		int mark = Wallpaper.frames().size();
		wallpaper.tap(240, 400);
		List<Object[]> previous = null;
		List<Double> sizes = new ArrayList<>();
		for (List<Object[]> frame : Wallpaper.since(mark - 1, 30)) {
			// The spawn is queued last: its quad's centre and the distance to a corner.
			float[] corners = particleCorners(frame);
			double[] centre = new double[3];
			for (int i = corners.length - 12; i < corners.length; i++) {
				centre[i % 3] += corners[i] / 4;
			}
			int last = corners.length - 12;
			double size = Math.hypot(corners[last] - centre[0],
					Math.hypot(corners[last + 1] - centre[1], corners[last + 2] - centre[2]));
			// A full-grown last quad, with half-diagonal over 0.5, belongs to an older particle.
			// It means the spawn has not shown yet, so this frame is kept as the one before.
			if (sizes.isEmpty() && size > 0.5) {
				previous = frame;
				continue;
			}
			if (sizes.isEmpty()) {
				// placed with the camera of the frame before
				double[] pos = cameraPos(previous);
				double[] view = toView(previous,
						new double[] {centre[0] - pos[0], centre[1] - pos[1], centre[2] - pos[2]});
				// In view space the spawn sits on the line of sight, 21.7 units along -z.
				assertEquals(0, view[0], 0.15);
				assertEquals(0, view[1], 0.15);
				assertEquals(-21.7, view[2], 0.15);
			}
			sizes.add(size);
			// A 1 by 1 quad has a half-diagonal of sqrt(0.5), about 0.707; reaching it ends the
			// growth.
			if (Math.abs(size - Math.sqrt(0.5)) < 1e-3) {
				break;
			}
		}
		// It starts under 0.2, grows over more than three frames, and never shrinks by more than
		// 1e-4 of rounding.
		assertTrue(sizes.get(0) < 0.2 && sizes.size() > 3);
		for (int i = 1; i < sizes.size(); i++) {
			assertTrue(sizes.get(i) >= sizes.get(i - 1) - 1e-4);
		}
		assertEquals(Math.sqrt(0.5), sizes.get(sizes.size() - 1), 1e-3);

		List<?> spawned = (List<?>) wallpaper.renderer("world", "particles", "mSpawnToDraw");
		assertEquals(1, spawned.size());
		SpawnParticle particle = (SpawnParticle) spawned.get(0);
		setPref("cam_speed", "0.00065");
		// A faster camera ages the particle quicker. It must leave the list within 300 frames with
		// an age above 1 / (0.5 × 0.00065), about 3077.
		for (int i = 0; i < 300 && !spawned.isEmpty(); i++) {
			wallpaper.next(1);
		}
		assertTrue(spawned.isEmpty());
		assertTrue(particle.mAge > 1 / (0.5 * 0.00065));

		// With touch off, a tap spawns nothing.
		setPref("touch", false);
		wallpaper.tap(240, 400);
		wallpaper.next(3);
		assertTrue(spawned.isEmpty());
	}

	@Test
	public void threeTapsWithinSixTenthsOfASecondOpenTheSettings() {
		wallpaper = new Wallpaper(480, 800);
		wallpaper.next(2);
		// Two taps, then 30 frames, then a third: with that gap the three do not count together,
		// so no activity starts.
		wallpaper.tap(10, 10);
		wallpaper.tap(10, 10);
		wallpaper.next(30);
		wallpaper.tap(10, 10);
		assertNull(shadowOf(wallpaper.service).getNextStartedActivity());
		// With the tap just before, these make three in quick succession.
		wallpaper.tap(10, 10);
		wallpaper.tap(10, 10);
		Intent intent = shadowOf(wallpaper.service).getNextStartedActivity();
		assertEquals(PrefsActivity.class.getName(), intent.getComponent().getClassName());
		// An activity started from a service needs a new task.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		// With tripleTap off, three quick taps open nothing.
		setPref("tripleTap", false);
		wallpaper.next(30);
		for (int i = 0; i < 3; i++) {
			wallpaper.tap(10, 10);
		}
		assertNull(shadowOf(wallpaper.service).getNextStartedActivity());
	}

	@Test
	public void hiddenItDrawsNothingAndShownItDrawsOnWithoutTheHiddenSpan() {
		wallpaper = new Wallpaper(480, 800);
		wallpaper.next(3);
		Timer timer = (Timer) wallpaper.renderer("timer");
		Object camera = wallpaper.renderer("world", "mCamera");
		wallpaper.engine.onVisibilityChanged(false);
		// Gives the hide time to reach the GL thread before the frame count and the clocks are
		// read.
		sleep(500);
		int drawn = Wallpaper.frames().size();
		long elapsed = timer.elapsedTimeMillis;
		long cameraElapsed = (Long) field(camera, "elapsedTimeMillis");
		sleep(2000);
		// No frame was drawn during two more seconds hidden.
		assertEquals(drawn, Wallpaper.frames().size());

		wallpaper.engine.onVisibilityChanged(true);
		wallpaper.next(2);
		// The timer and the camera's clock each moved under a second across about 2.5 s hidden, so
		// the hidden span is left out.
		assertTrue(timer.elapsedTimeMillis - elapsed < 1000);
		assertTrue((Long) field(camera, "elapsedTimeMillis") - cameraElapsed < 1000);
	}

	@Test
	public void preferenceChangesReachTheRendererLive() {
		setPref("parts", "150");
		wallpaper = new Wallpaper(480, 800);
		int most = 0;
		for (List<Object[]> frame : wallpaper.next(10)) {
			// Largest particle count over ten frames with 150 parts.
			most = Math.max(most, particleQuads(frame));
		}
		setPref("parts", "1000");
		// One frame lets the change land; each of the next ten frames must exceed the earlier
		// maximum.
		wallpaper.next(1);
		for (List<Object[]> frame : wallpaper.next(10)) {
			assertTrue(particleQuads(frame) > most);
		}

		setPref("bg_color", 0xFF102030);
		wallpaper.next(1);
		// The frame's first glColor4f is the sky colour: 0x10, 0x20 and 0x30 over 255, about
		// 0.063, 0.125 and 0.188, with alpha 1.
		Object[] skyColour = calls(wallpaper.next(1).get(0), "glColor4f").get(0);
		assertEquals(Arrays.asList("glColor4f", 0x10 / 255f, 0x20 / 255f, 0x30 / 255f, 1f),
				Arrays.asList(skyColour));

		// With more colours on, colour two differs from colour one. Turning it off makes colours
		// two and three the same object as colour one.
		assertNotEquals(Settings.mCellColor, Settings.mCellColor2);
		setPref("more_colors", false);
		assertSame(Settings.mCellColor, Settings.mCellColor2);
		assertSame(Settings.mCellColor, Settings.mCellColor3);
	}

	private double clockRate(Timer timer) {
		// One frame lets a new offset apply before sampling. The result is modified time over real
		// elapsed time across 40 frames, where 1 means normal speed.
		wallpaper.next(1);
		long real = timer.elapsedTimeMillis, modified = timer.elapsedModified;
		wallpaper.next(40);
		return (timer.elapsedModified - modified) / (double) (timer.elapsedTimeMillis - real);
	}

	@Test
	public void appDrawerOffsetSlowsTheModifiedClockWhenSlowMotionIsOn() {
		setPref("slowmo", true);
		wallpaper = new Wallpaper(480, 800);
		Timer timer = (Timer) wallpaper.renderer("timer");
		// With slowmo on, a y offset of 0.75 with steps of 0.25 slows the modified clock to about
		// 0.35 of real time. A y offset of 0.5 gives full speed, and with slowmo off 0.75 does
		// too.
		wallpaper.engine.onOffsetsChanged(0, 0.75f, 0.25f, 0.25f, 0, 0);
		assertEquals(0.35, clockRate(timer), 0.05);
		wallpaper.engine.onOffsetsChanged(0, 0.5f, 0.25f, 0.25f, 0, 0);
		assertEquals(1, clockRate(timer), 0.05);
		setPref("slowmo", false);
		wallpaper.engine.onOffsetsChanged(0, 0.75f, 0.25f, 0.25f, 0, 0);
		assertEquals(1, clockRate(timer), 0.05);
	}

	private float widestParticleX() {
		float widest = 0;
		for (Particle particle : (Particle[]) wallpaper.renderer("world", "particles", "particle")) {
			// Largest distance from x = 0 among all particles.
			widest = Math.max(widest, Math.abs(particle.mPos.x));
		}
		return widest;
	}

	@Test
	public void aLandscapeSurfaceSpreadsTheParticlesWider() {
		setPref("parts", "1000");
		wallpaper = new Wallpaper(480, 800);
		wallpaper.next(1);
		assertFalse(Settings.ws);
		// Portrait keeps every particle within 15 of x = 0. Landscape lets them reach 15 × 1.3 =
		// 19.5, with at least one past 15, and back in portrait the limit is 15 again.
		assertTrue(widestParticleX() <= 15);
		wallpaper.resize(800, 480);
		wallpaper.next(2);
		assertTrue(Settings.ws);
		assertTrue(widestParticleX() > 15 && widestParticleX() <= 15 * 1.3f);
		wallpaper.resize(480, 800);
		wallpaper.next(2);
		assertFalse(Settings.ws);
		assertTrue(widestParticleX() <= 15);
	}

	@Test
	public void destroyEndsTheGLThreadAndReleasesTexturesAndEGL() {
		wallpaper = new Wallpaper(480, 800);
		int[] textures = new int[2];
		wallpaper.next(2);
		// The first frame's two glGenTextures calls each carry one id in their array argument.
		List<Object[]> generated = calls(wallpaper.drawn().get(0), "glGenTextures");
		for (int i = 0; i < 2; i++) {
			textures[i] = ((int[]) generated.get(i)[1])[0];
		}
		wallpaper.destroy();
		// Frames drawn so far; none may be added after destroy.
		int drawn = Wallpaper.frames().size();
		List<String> released = new ArrayList<>();
		for (Object[] call : afterLastFrame()) {
			released.add((String) call[0]);
		}
		// The calls after the last frame must release the surface, the context, the display and
		// the textures.
		assertTrue(released.containsAll(Arrays.asList("eglDestroySurface", "eglDestroyContext",
				"eglTerminate", "glDeleteTextures")));
		int[] deleted = (int[]) calls(afterLastFrame(), "glDeleteTextures").get(0)[1];
		// Deleted ids are sorted before being compared with the generated ones.
		Arrays.sort(deleted);
		assertTrue(Arrays.equals(textures, deleted));

		// After destroy, a preference change neither draws a frame nor reaches Settings.
		int particles = Settings.mNumParticles;
		setPref("parts", "150");
		sleep(200);
		assertEquals(drawn, Wallpaper.frames().size());
		assertEquals(particles, Settings.mNumParticles);
	}
}
