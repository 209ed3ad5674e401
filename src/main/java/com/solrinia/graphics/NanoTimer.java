/*
 * Measures frame timing with System.nanoTime. updateTime, called once per frame, computes the
 * seconds since the previous call and the milliseconds since the start mark, and once a second
 * reports the frame count to an optional listener. limitFPS, called after a frame's work, sleeps
 * away what remains of the minimum frame period set by the limit. onVisibilityChanged moves the
 * start mark so hidden time is left out of elapsedTimeMillis.
 */
package com.solrinia.graphics;

public final class NanoTimer {

    public boolean paused = false;
    private long startTimeNano = 0;
    private long previousStartTimeNano;
    private long pauseTimeNano;
    private long currentTimeNano = 0;
    public float deltaTimeSeconds = 0;
    private long frameStartNano = 0;
    private int frames = 0;
    private int fps;

    private long lastTimeNano = 0;
    public long elapsedTimeMillis = 0;

    private long deltaTimeNano = 0;
    private int deltaNanoMin = 1;

    private FPSListener listener;

    public NanoTimer(int FPSLimit) {
        setFPSLimit(FPSLimit);
        paused = false;
        lastTimeNano = System.nanoTime();
    }

    public void reset() {
        startTimeNano = System.nanoTime();
    }

    public void start() {
        // Only the first call sets the mark; reset moves it every time.
        if(startTimeNano == 0) {
            startTimeNano = System.nanoTime();
        }
    }

    public static interface FPSListener {
        public void onNewFPS(int fps);
    }

    public void setListener(FPSListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void setFPSLimit(int limit) {
        // Minimum nanoseconds per frame: a limit of 60 gives 1000000000 / 60 = 16666666, and a
        // limit of 0 throws ArithmeticException.
        deltaNanoMin = 1000000000 / limit;
    }

    public void updateTime() {
        currentTimeNano = System.nanoTime();

        deltaTimeSeconds = (currentTimeNano - lastTimeNano) / 1e9f;
        lastTimeNano = currentTimeNano;

        elapsedTimeMillis = (currentTimeNano - startTimeNano) / 1000000;

        // frames counts updateTime calls. Each time a full second has passed since frameStartNano,
        // that count becomes fps and the window restarts, with the current call counted in the new
        // window.
        if(currentTimeNano - frameStartNano >= 1e9) {
            fps = frames;
            if(listener != null) {
                listener.onNewFPS(fps);
            }
            frames = 0;
            frameStartNano = currentTimeNano;
        }
        frames++;

    }

    public void limitFPS() {
        deltaTimeNano = System.nanoTime() - currentTimeNano;

        if(deltaTimeNano < deltaNanoMin) {
            try {
                // Integer division drops the sub-millisecond remainder: at 60 FPS with 5 ms used,
                // (16666666 - 5000000) / 1000000 sleeps 11 ms.
                Thread.sleep((deltaNanoMin - deltaTimeNano) / 1000000);
            } catch(InterruptedException e) {}
        }
    }

    public void onVisibilityChanged(boolean visibility) {
        if(!visibility) {
            previousStartTimeNano = startTimeNano;
            pauseTimeNano = System.nanoTime();
            paused = true;
        } else {
            if(pauseTimeNano != 0) {
                // Shifts the start so elapsed time stays what it was when hidden: started at 1 s,
                // hidden at 5 s and shown at 9 s gives a start of 9 + (1 - 5) = 5 s, so elapsed is
                // still 4 s. The zero check skips a show that had no earlier hide.
                startTimeNano = System.nanoTime() + (previousStartTimeNano - pauseTimeNano);
            }
            pauseTimeNano = 0;
            paused = false;
        }
    }

}
