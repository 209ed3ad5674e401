package com.solrinia.neonmicrocosm;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.solrinia.graphics.CameraBase;
import com.solrinia.graphics.GLWallpaperService;
import com.solrinia.graphics.TextureLibrary;
import com.solrinia.graphics.Timer;
import com.solrinia.graphics.Vector3;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws on the GL thread. Touches from another thread are passed over through the synchronized
 * spawn fields.
 */
public final class LWRenderer implements GLWallpaperService.Renderer,
      GLSurfaceView.Renderer {

   private Context context;

   // Settings and other live wallpaper core
   private Settings settings;
   private Timer timer;

   // World
   private World world;

   // Need to keep reference to check for GL10 validity.
   private GL10 oldGl;

   // TextureLibrary - Loads our texturefiles.
   private TextureLibrary textureLibrary;

   // Offsets in wallpaper selection
   public float xOffset;
   public float yOffset = 0.5f;

   // Height ratio, used in the touch calculations.
   private final static double HEIGHT_RATIO = Math.tan(Math
         .toRadians(CameraBase.Y_FOV / 2));
   private float mScreenHeightHalf, mScreenWidthHalf;
   private Vector3 mSpawnLocation;
   private boolean mShouldSpawn = false;

   // Maximum frame rate (in frames per second.)
   private static final int FPS_MAX = 35;

   // Used for detecting triple tap (to launch prefs)
   int tripleTapCount = 0;
   float timeSinceFirstOfTripleTap = 0;
   protected float timeToTripleTap = 0.6f;

   public LWRenderer(final Context context) {
      super();
      this.context = context;
      // Load settings.
      settings = new Settings(PreferenceManager
            .getDefaultSharedPreferences(context));
      timer = new Timer(FPS_MAX);

   }

   /**
    * Restores the earlier paused state instead of always resuming.
    */
   public void updateSettings() {
      boolean wasPaused = timer.paused;
      timer.paused = true;
      settings.update();
      if (world != null) {
         world.updateSettings();
      }
      timer.paused = wasPaused;
   }

   public void onVisibilityChanged(boolean visible) {
      if (timer != null) {
         timer.onVisibilityChanged(visible);
      }
   }

   public void onSurfaceCreated(GL10 gl, EGLConfig config) {

      // Create a new texture library if we need to.
      if (textureLibrary == null) {
         textureLibrary = new TextureLibrary(gl, context);
      }

      // Create a new world if we need to.
      if (world == null) {
         world = new World(gl, context, textureLibrary, settings);
      }

      // Register world as timer listener
      timer.setListener(world);

      // If our context has been lost, reload world textures.
      if (oldGl != gl) {
         world.prepareTextures();
         oldGl = gl;
      }

      // Enable dither mode
      gl.glEnable(GL10.GL_DITHER);

      // Start OpenGL settings
      gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
            GL10.GL_NICEST);
      gl.glEnable(GL10.GL_TEXTURE_2D); // Enable Texture Mapping

      // Clear background to black
      gl.glClearColor(0, 0, 0, 1);

      // Clearing depth buffer (use with depth test)
      gl.glClearDepthf(1.0f);

      // Depth testing stays off
      gl.glDisable(GL10.GL_DEPTH_TEST);
      gl.glDepthMask(false);
      gl.glDepthFunc(GL10.GL_LEQUAL);

      gl.glFrontFace(GL10.GL_CCW);

      // Enable alpha blending
      gl.glEnable(GL10.GL_BLEND);
      gl.glEnable(GL10.GL_CULL_FACE);

      gl.glClear(GL10.GL_COLOR_BUFFER_BIT
            | GL10.GL_DEPTH_BUFFER_BIT);

      timer.start();

   }

   public void onSurfaceChanged(GL10 gl, int width, int height) {
      // Avoids dividing by zero in the aspect ratio.
      if (height == 0)
         height = 1; // Prevent height from being zero
      gl.glViewport(0, 0, width, height);
      gl.glMatrixMode(GL10.GL_PROJECTION);
      gl.glLoadIdentity();
      GLU.gluPerspective(gl, CameraBase.Y_FOV, (float) width / height, 0.1f, 200.0f);

      if (world != null) {
         world.updateViewSize(width, height);
      }

      gl.glMatrixMode(GL10.GL_MODELVIEW);
      gl.glLoadIdentity();

      // Determine touch parameters
      mScreenWidthHalf = width / 2;
      mScreenHeightHalf = height / 2;

      boolean wasWs = Settings.ws;
      // Landscape means wider than tall. This is a static value shared with Settings.
      Settings.ws = (width > height);

      // If ws has changed, reset.
      if (Settings.ws != wasWs && world != null) {
         world.updateWs();
      }
   }

   public void onTouchEvent(MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_UP) {
         if (Settings.mTouchEnabled) {
            doOnTouch(event.getX(), event.getY());
         }
         // The window starts at the first tap. handleMultiTaps resets the count once
         // timeToTripleTap seconds of frame time have passed.
         if (tripleTapCount == 0) {
            timeSinceFirstOfTripleTap = 0;
         }
         tripleTapCount++;
         if (tripleTapCount == 3) {
            onTripleTap();
         }
      }
   }

   private void handleMultiTaps() {
      timeSinceFirstOfTripleTap += timer.deltaTimeSeconds;

      if (timeSinceFirstOfTripleTap >= timeToTripleTap) {
         tripleTapCount = 0;
      }
   }

   private void onTripleTap() {
      if (Settings.mTripleTapSettings) {
         Intent i = new Intent(context, PrefsActivity.class);
         i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         context.startActivity(i);
      }
   }

   /**
    * Holds only one pending spawn, so extra taps before the next frame are dropped.
    */
   private synchronized void doOnTouch(final float x, final float y) {
      if (!mShouldSpawn) {
         // Places the touch on a view plane at distance halfHeight/tan(22.5°), then scales so half
         // the screen height becomes 9 units. A top-center tap gives (0, 9, about -21.7).
         mSpawnLocation = new Vector3(x - mScreenWidthHalf,
               -(y - mScreenHeightHalf),
               (float) -(mScreenHeightHalf / HEIGHT_RATIO))
               .scale(9.0f / mScreenHeightHalf);
         mShouldSpawn = true;
      }
   }

   private synchronized void handleTouch() {
      if (mShouldSpawn) {
         world.spawnParticle(mSpawnLocation, timer);
         mShouldSpawn = false;
      }
   }

   public void onDrawFrame(GL10 gl) {
      if (gl == null) {
         return;
      }

      // The timer is paused while hidden and while settings are reloaded.
      if (!timer.paused) {
         timer.updateTime();
         handleTouch();
         handleMultiTaps();

         // Clear screen
         gl.glClear(GL10.GL_COLOR_BUFFER_BIT
               | GL10.GL_DEPTH_BUFFER_BIT);
         gl.glLoadIdentity();

         // Update world and camera.
         world.draw(gl, timer, xOffset, yOffset);

         // Sleep if we are going too fast
         timer.limitFPS();
      } else {
         // Paused: idle briefly.
         try {
            // Sleeps instead of spinning while paused.
            Thread.sleep(200l);
         } catch (InterruptedException e) {
         }
      }
   }

   /**
    * Terminates the current EGL display before releasing the world and textures.
    */
   public void release() {
      // Terminate egl, and clear the world.
      EGL10 egl = (EGL10) EGLContext.getEGL();
      EGLDisplay dpy = egl.eglGetCurrentDisplay();
      egl.eglTerminate(dpy);

      if (world != null) {
         world.release();
      }

      if (textureLibrary != null) {
         textureLibrary.release();
      }
   }
}
