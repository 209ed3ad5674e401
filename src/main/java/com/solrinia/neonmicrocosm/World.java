package com.solrinia.neonmicrocosm;

import android.content.Context;

import com.solrinia.graphics.FPSOverlay;
import com.solrinia.graphics.FastTrig;
import com.solrinia.graphics.GLObject;
import com.solrinia.graphics.QuadBatch;
import com.solrinia.graphics.Texture;
import com.solrinia.graphics.TextureLibrary;
import com.solrinia.graphics.Timer;
import com.solrinia.graphics.Vector3;
import com.solrinia.graphics.WavefrontStaticMesh;

import javax.microedition.khronos.opengles.GL10;

/** Controls everything graphical, and is the parent of everything
 * else that draws on screen.
 */
public class World implements Timer.FPSListener {
	
	private static final float SPEED_RANGE = 1.3f;
	private static final float MAX_SPEED_SUBTRACTOR = 0.95f;
	private static final Vector3 X_AXIS = new Vector3(1, 0, 0);
	
	public static final float SPAWN_DISTANCE = 9f; // Initial distance from user touch and the camera
	
	float slowMoFactor;

	long tPrev = 0;
	private QuadBatch mBatch;
	private WavefrontStaticMesh skyCylinder;
	private Particles particles;
	
	private Camera mCamera;
	
	private TextureLibrary mTextureLibrary;
	FPSOverlay mFpsOverlay;
	
	private GLObject[] mSkybox;
	private GLObject[] mScene;
	
	/**
	 * Reads Settings statics, so a Settings instance must already have loaded them.
	 */
	public World(GL10 gl, Context context, TextureLibrary textureLibrary,
			Settings settings) {
		mTextureLibrary = textureLibrary;
		mBatch = new QuadBatch(gl, 2600);
		mFpsOverlay = new FPSOverlay(R.raw.fps);
		skyCylinder = new WavefrontStaticMesh(gl, context, "microcosm2.obj", R.drawable.bg_cyl, Texture.MIPMAP,
				null, 
				new Vector3[] {
					new Vector3(0, 0, 0),
					new Vector3(0, 0, 0),
					new Vector3(0, 0, 0),
					new Vector3(0, 0, 0),
				}, 
				new Vector3[] {
					X_AXIS,
					X_AXIS,
					X_AXIS,
					X_AXIS,
				},
				new float[] {
					0,
					90,
					180,
					270,
				});
		skyCylinder.setColor(Settings.mBgColor);
		// Particles are spread over 24 cells, one per center below. The per-cell count uses
		// integer division: 600 gives 25 per cell, while 1000 gives 41 per cell (984 in total).
		particles = new Particles(mBatch, new Vector3[] {
            		new Vector3(0f, 13.324f, -0.248f),
            		new Vector3(0f, -6.869f, -0.083f),
            		
            		new Vector3(-8.700f, -10.097f, 10.014f),
            		new Vector3(8.700f, -17.214f, 19.697f),
            		new Vector3(8.700f, -26.235f, 29.711f),
            		new Vector3(8.700f, -0.993f, 36.580f),
            		new Vector3(0f, -10.759f, 36.663f),
            		new Vector3(-8.700f, 37.242f, 37.408f),
            		new Vector3(0f, 34.096f, 25.824f),
            		new Vector3(0f, 27.059f, 46.744f),
            		new Vector3(0f, 43.392f, -54.691f),
            		new Vector3(4.048f, 24.840f, -34.240f),
            		new Vector3(8.700f, 5.923f, -38.388f),
            		new Vector3(-8.700f, -12.382f, -37.100f),
            		new Vector3(8.700f, -18.103f, -29.521f),
            		new Vector3(-8.700f, -33.691f, -34.955f),
            		new Vector3(0f, -15.242f, -17.508f),
            		new Vector3(0f, 9.927f, -17.794f),
            		new Vector3(-8.700f, 20.653f, 13.382f),
            		new Vector3(-8.700f, 15.934f, 37.694f),
            		new Vector3(8.700f, -38.410f, 44.129f),
            		new Vector3(0f, -46.991f, 29.113f),
            		new Vector3(0f, 15.797f, -36.528f),
            		new Vector3(8.340f, 6.066f, 11.665f)
            		}, 15f, 8f, 8f, // x, y, z stdDev
            		Settings.mNumParticles/24); // Initial number per cell
		mCamera = new Camera();

        mSkybox = new GLObject[] {
        		skyCylinder,
        };
        
        mScene = new GLObject[] {
        		particles,
        };
	}
	
	/** Called when user taps screen.
	 * @param pos position relative to the camera
	 * @param timer
	 */
	public void spawnParticle(Vector3 pos, Timer timer) {
		// Converts a camera-relative tap into world space. It rotates by the camera's X, Y and Z
		// angles in that order, then adds the camera position.
		pos = pos.rotateX(FastTrig.toRadians(mCamera.xang)).rotateY(FastTrig.toRadians(mCamera.yang)).rotateZ(
				FastTrig.toRadians(mCamera.zang)).plus(mCamera.pos);
        // Uses the modified clock, so spawned particles age at the slowed rate.
        particles.spawnParticle(pos, timer.elapsedModified);
	}

	/** Updates everything vars associated with viewport size.
	 */
	public void updateViewSize(int width, int height) {
		mFpsOverlay.updateViewSize(width, height);
	}
	
	/** From the Timer.FPSListener interface.
	 * Updates the FPS indicator.
	 */
	public void onNewFPS(int fps) {
		mFpsOverlay.updateFPS(fps);
	}
	
	/** For use when settings vars change.
	 * Call when exiting the settings menu.
	 */
	public void updateSettings() {
		for (GLObject object : mSkybox) {
			object.updateSettings();
		}
		for (GLObject object : mScene) {
			object.updateSettings();
		}
		// Re-reads the background color, so Settings.update() must run before this.
		skyCylinder.setColor(Settings.mBgColor);
	}
	
	public void updateWs() {
		// Same 24-cell split as in the constructor, and the same truncation.
		particles.updateParticleNumber(Settings.mNumParticles / 24);
	}
	
	public void release() {
		for (GLObject object : mSkybox) {
			object.release();
		}
		for (GLObject object : mScene) {
			object.release();
		}
	}
	
	/**
	 * Call when:
	 *  1. Initializing
	 *  2. Resuming from pause. All current textures are discarded
	 *  	and must be reloaded.
	 */
	public void prepareTextures() {
		// 1. Add textures to the library.
		for (GLObject object : mSkybox) {
			object.addTextureToLib(mTextureLibrary);
		}
		for (GLObject object : mScene) {
			object.addTextureToLib(mTextureLibrary);
		}
		
		// 2. Load textures
		mTextureLibrary.loadAllTextures();
		
		// 3. Assign textures to objects.
		for (GLObject object : mSkybox) {
			// Texture names only exist after loadAllTextures(), so this step must come last.
			object.setTextureName(mTextureLibrary);
		}
		
		for (GLObject object : mScene) {
			object.setTextureName(mTextureLibrary);
		}
	}

	public void draw(GL10 gl, Timer timer, float xOffset, float yOffset) {
		if (Settings.mYOffsetSlowMo) {
			if (yOffset == 0) {
				// A yOffset of exactly 0 is treated as no offset, so time runs at full speed.
				timer.elapsedModified += timer.elapsedTimeMillis-tPrev;
				timer.deltaTimeSecondsModified = timer.deltaTimeSeconds;
			} else {
				// yOffset 0.5 gives factor 0 and full speed. At 0.75 the factor is 0.65, so time
				// runs at 0.35x. Near 0 or 1 it reaches 2.6, which is clamped to 0.95, so time
				// runs at 5%.
				slowMoFactor = Math.abs(yOffset-0.5f)*2*SPEED_RANGE;
				timer.elapsedModified += (timer.elapsedTimeMillis-tPrev)*
						(1-Math.min(slowMoFactor, MAX_SPEED_SUBTRACTOR));
				timer.deltaTimeSecondsModified = timer.deltaTimeSeconds*
						(1-Math.min(slowMoFactor, MAX_SPEED_SUBTRACTOR));
			}
			tPrev = timer.elapsedTimeMillis;
		} else {
			// Without slow motion, the modified clock simply tracks the real clock.
			timer.elapsedModified = timer.elapsedTimeMillis;
			timer.deltaTimeSecondsModified = timer.deltaTimeSeconds;
			tPrev = timer.elapsedTimeMillis;
		}
		
		/* Reset the timer after roughly 69 hours. */
		if (timer.elapsedTimeMillis > 2.5E08) {
			timer.reset();
			tPrev = 0;
		}
		
		mCamera.update(timer, xOffset, yOffset);
		
        // Push/pop keeps the rotation-only skybox transform from leaking into the scene's full
        // camera move.
        gl.glPushMatrix();
        // Rotate, but do not translate skybox
        mCamera.rotateOnly(gl);
        // Now draw stuff that's a part of the background
        for (GLObject object : mSkybox) {
			object.draw(gl, timer, mCamera);
        }
        gl.glPopMatrix();
        
		// Rotate and translate scene
        mCamera.move(gl);
        for (GLObject object : mScene) {
			object.draw(gl, timer, mCamera);
        }
	}
}
