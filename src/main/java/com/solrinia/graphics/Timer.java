/*
 * Tracks frame timing for a render loop. updateTime, called once per frame, measures seconds since
 * the previous call and milliseconds since start, and counts frames to report a per-second rate to
 * an optional listener. limitFPS then sleeps off what remains of the minimum frame time, and
 * hiding shifts the start time so hidden time is left out of elapsed time.
 */
package com.solrinia.graphics;

public final class Timer {
	public interface FPSListener {
		void onNewFPS(int fps);
	}

	private FPSListener listener;
	private int fps;
	public boolean paused = false;

	private long startTimeMillis = 0;
	private long previousStartTimeMillis;
	private long pauseTimeMillis;
	private long currentTimeMillis = 0;

	public float deltaTimeSeconds = 0;
	public float deltaTimeSecondsModified = 0;

	private long frameStartMillis = 0;
	private int frames = 0;
	private long lastTimeMillis = 0;

	// for time-based movements
	public long elapsedTimeMillis = 0;
	public long elapsedModified = 0;

	// for limiting FPS
	private long deltaTimeMillis = 0;
	private int deltaMillisMin = 1;

	public Timer(final int fpsLimit) {
		setFPSLimit(fpsLimit);
		paused = false;

		lastTimeMillis = System.currentTimeMillis();
	}

	public void reset() {
		startTimeMillis = System.currentTimeMillis();
		lastTimeMillis = System.currentTimeMillis() - 30;
	}

	public void start() {
		startTimeMillis = System.currentTimeMillis();
		lastTimeMillis = System.currentTimeMillis() - 30; // so timer has a reasonable value the first time it's checked
	}

	public void setListener(final FPSListener listener) {
		this.listener = listener;
	}

	public void clearListener() {
		listener = null;
	}

	public void setFPSLimit(final int fpsLimit) {
		// Integer division: a limit of 60 gives 16 ms, a limit above 1000 gives 0 so no sleep
		// happens, and a limit of 0 throws ArithmeticException.
		deltaMillisMin = 1000 / fpsLimit;
	}

	public void updateTime() {
		currentTimeMillis = System.currentTimeMillis();
		deltaTimeSeconds = (currentTimeMillis - lastTimeMillis) / 1000f;
		lastTimeMillis = currentTimeMillis;

		elapsedTimeMillis = currentTimeMillis - startTimeMillis;

		// calculating FPS
		if (currentTimeMillis - frameStartMillis >= 1000) {
			fps = frames;
			if (listener != null) listener.onNewFPS(fps);

			frames = 0;
			frameStartMillis = currentTimeMillis;
		}
		frames++;
	}

	// to limit FPS
	public void limitFPS() {
		// Measures from the time stamp taken in updateTime, so that must run earlier in the same
		// frame; with a 16 ms minimum and 10 ms of work it sleeps 6 ms.
		deltaTimeMillis = System.currentTimeMillis() - currentTimeMillis;
		if (deltaTimeMillis < deltaMillisMin) try {
			Thread.sleep(deltaMillisMin - deltaTimeMillis);
		} catch (final InterruptedException e) {
		}
	}

	// for pausing
	public void onVisibilityChanged(final boolean visible) {
		if (!visible) {
			previousStartTimeMillis = startTimeMillis;
			pauseTimeMillis = System.currentTimeMillis();

			paused = true;
		} else {
			// Zero means no hide was recorded, so a show without a prior hide leaves the clock
			// alone.
			if (pauseTimeMillis != 0) {
				// Moves start forward by the hidden time. Started 1000, hidden 5000, shown 8000:
				// start becomes 4000, so elapsed resumes at 4000. The next delta starts now too.
				startTimeMillis = System.currentTimeMillis() + previousStartTimeMillis - pauseTimeMillis;
				lastTimeMillis = System.currentTimeMillis();
			}
			pauseTimeMillis = 0;

			paused = false;
		}
	}
}
