/*
 * Runs the wallpaper as a sticky service. Each engine owns one LWRenderer and forwards page
 * offsets, touches, visibility and preference changes to it. An engine registers for preference
 * changes when built and unregisters on destroy, then releases the renderer and drops it, so later
 * callbacks that check for null skip it.
 */
package com.solrinia.neonmicrocosm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.solrinia.graphics.GLWallpaperService;

public final class LWService extends GLWallpaperService {
   
   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      // START_STICKY asks the system to recreate the service if it is killed.
      return START_STICKY;
   }

   @Override
   public WallpaperService.Engine onCreateEngine() {
      return new MyEngine(this);
   }

   class MyEngine extends GLWallpaperService.GLEngine implements
         SharedPreferences.OnSharedPreferenceChangeListener {
      private LWRenderer renderer;
      private Context context;
      private SharedPreferences sharedPrefs;
      
      public MyEngine(final Context context) {
         super();
         this.context = context;
         sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
         sharedPrefs.registerOnSharedPreferenceChangeListener(this);
         renderer = new LWRenderer(this.context);
         setRenderer(renderer);
         setTouchEventsEnabled(true);
      }
      
      @Override
      public void onOffsetsChanged(final float xOffset, final float yOffset,
            final float xStep, final float yStep, final int xPixels, final int yPixels) {
         // Stored for the renderer to read when it draws each frame.
         renderer.xOffset = xOffset;
         renderer.yOffset = yOffset;
      }
      
      @Override
      public void onTouchEvent(final MotionEvent event) {
          if (renderer != null) {
             renderer.onTouchEvent(event);
          }
      }

      @Override
      public void onVisibilityChanged(final boolean visible){
         renderer.onVisibilityChanged(visible);
         
         // The renderer's timer is told about visibility before the base engine handles it.
         super.onVisibilityChanged(visible);
      }
      
      @Override
       public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
          // Any key change reloads all settings; the renderer pauses its timer while doing so.
          if (renderer != null) {
             renderer.updateSettings();
          }
       } 
      
      @Override
      public void onDestroy() {
         // Unregistering first stops preference callbacks from reaching the renderer during
         // teardown.
         sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
         super.onDestroy();
         
         if(renderer != null) {
            renderer.release();
         }
         
         renderer = null;
      }

   }
}
