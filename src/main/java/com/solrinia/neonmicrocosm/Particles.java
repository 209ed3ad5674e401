/*
 * Renders a field of textured quad particles copied across many cells, plus short-lived spawned
 * particles. The same particle array, with random offsets within plus or minus xmax, ymax and
 * zmax, is drawn at each visible cell position in pos. Each quad is spun over time and rotated by
 * the camera angles. Near the camera it may also be jittered or pushed away. It is then queued in
 * the shared QuadBatch as up to three layers whose brightness and size depend on camera distance.
 * Spawned particles come from a fixed pool of 100 slots reused in a ring, and are dropped once
 * their age passes a limit tied to camera speed.
 */
package com.solrinia.neonmicrocosm;

import com.badlogic.gdx.graphics.Color;
import com.solrinia.graphics.CameraBase;
import com.solrinia.graphics.FastTrig;
import com.solrinia.graphics.GLObject;
import com.solrinia.graphics.Quad;
import com.solrinia.graphics.QuadBatch;
import com.solrinia.graphics.Texture;
import com.solrinia.graphics.TextureLibrary;
import com.solrinia.graphics.Timer;
import com.solrinia.graphics.Vector3;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public final class Particles implements GLObject {

	// settings that affect appearance
	private static final float SPEED_ROT = 0.02f;
	private static final float FREQ_X = 0.012f;
	private static final float FREQ_Y = 0.011f;
	
	// "standard" is the plain colored layer
	private static final float STANDARD_A = 50f; 
	private static final float STANDARD_B = 37f; 
	/**
	 * The reciprocal lets the fade be a multiply: brightness is 0 at distance 50 and full at 37 or
	 * closer, so at 43.5 it is (50 - 43.5) / 13 = 0.5.
	 */
	private static final float STANDARD_AB_RECIP = 1f / (STANDARD_A - STANDARD_B); 

	// "blur" is the size which is used with depth of field
	private static final float BLUR_A = 45f;
	private static final float BLUR_B = 25f;
	/**
	 * blurMul runs from 0 at distance 25 to 1 at 45, and is capped at 1.5, which is reached at
	 * distance 55.
	 */
	private static final float BLUR_AB_RECIP = 1f / (BLUR_A - BLUR_B);
	private static final float BLUR_SCALE_ADD = 0.4f;
	private static final float BLUR_MUL_MAX = 1.5f;
	
	private static final float WHITE_A = 32f;
	private static final float WHITE_B = 5f;
	/**
	 * The white layer fades in from 0 at distance 32 to full at 5 or closer, so at 18.5 it is (32
	 * - 18.5) / 27 = 0.5.
	 */
	private static final float WHITE_AB_RECIP = 1f / (WHITE_A - WHITE_B);
	
    private static final float HALF = 0.5f;

	/**
	 * The quad which this class will draw to create each particle.
	 */
	public static final Quad BASE_QUAD = new Quad(
            -HALF,  HALF, 0,
            -HALF, -HALF, 0,
             HALF, -HALF, 0,
             HALF,  HALF, 0
    );
	
	/**
	 * Positions of the cells.
	 */
	Vector3[] pos;
	
	/**
	 * Holds the last random draw made in spawnParticle and is read nowhere else.
	 */
	float f;
	
	private float xmax;
	private float ymax;
	private float zmax;
	private float totalRadius;
	private float camDist;
	private float oscFactor;
	private float camFactor;
	private Quad quad;
	private float standardMul;
	private float blurMul;
	private float whiteMul;
	private Color color;
	private QuadBatch batch;

	Particle[] particle;
	private ArrayList<SpawnParticle> particlesToRemove = new ArrayList<SpawnParticle>(40);
	private ArrayList<SpawnParticle> mSpawnToDraw = new ArrayList<SpawnParticle>(40);

	private SpawnParticle[] mSpawnPool = new SpawnParticle[100];
	private int mSpawnIdx = 0;
	private float scaleFactor = 1f;

	private Vector3 camRel;

	int resource = R.drawable.cell3;
	int filter = Texture.LINEAR_CLAMPED;
	int textureName;
	
	private Random rand = new Random();
    private Color white;
	

	public Particles(QuadBatch batch, Vector3[] pos, float xmax, float ymax, float zmax, int number) {
		
        quad = new Quad(BASE_QUAD);
		white = new Color(Color.WHITE);
		
		this.batch = batch;
		this.pos = pos;
		
		this.xmax = xmax;
		this.ymax = ymax;
		this.zmax = zmax;
		
		// Radius of a sphere around a cell's centre that holds the whole box of offsets plus a
		// 0.75 margin. It is used for visibility culling and for the closeness test in draw.
		totalRadius = (float) (Math.sqrt( xmax*xmax + ymax*ymax + zmax*zmax ) + HALF + (HALF/2));
				
		updateParticleNumber(number);
		
		// fill the pool of reusable spawned particles
		for (int i = 0; i < mSpawnPool.length; i++) {
			mSpawnPool[i] = new SpawnParticle();
		}
		
	}
		
	@Override
	public void updateSettings() {
		// The particle count per cell is the global setting divided by 24.
		updateParticleNumber(Settings.mNumParticles / 24);
	}
	
	public void updateParticleNumber(int number) {

		float xMult = 1;
		// When Settings.ws is set, x offsets spread 1.3 times wider than xmax.
		if(Settings.ws) xMult = 1.3f;
		
		// Replaces every particle; earlier positions and phases are discarded. The new array is
		// filled before it replaces the one that the GL thread may be drawing.
		Particle[] particle = new Particle[number];
		
		for (int i = 0; i < number; i++) {

			float f = rand.nextFloat();
			int color;
			
			// Gives color 0 to about 60% of particles, color 1 to 25% and color 2 to 15%.
			if ( f < 0.6) 
				color = 0;
			else if (f < 0.85)
				color = 1;
			else
				color = 2;
			
			particle[i] = new Particle(
					(rand.nextFloat() * 2 - 1) * xmax * xMult,
					(rand.nextFloat() * 2 - 1) * ymax,
					(rand.nextFloat() * 2 - 1) * zmax,
					(float) (rand.nextFloat() * 2 * Math.PI),
					(float) (rand.nextFloat() * 2 * Math.PI),
					(rand.nextFloat() < 0.5f),
					color
			);
		}
		this.particle = particle;
	}
		
	public void spawnParticle(Vector3 absolutePosition, long time) {
		
		int color;
		f = rand.nextFloat();
		
		if ( f < 0.6) 
			color = 0;
		else if (f < 0.85)
			color = 1;
		else
			color = 2;
				
		// The slot being overwritten may still be listed for drawing. Removing it and then adding
		// it again keeps exactly one entry, now at the end.
		mSpawnPool[mSpawnIdx].set(
				absolutePosition, 
				rand.nextFloat() * 2 * (float) Math.PI,
				rand.nextFloat() * 2 * (float) Math.PI,
				color );
		
		// remove if we already contain this particle
		mSpawnToDraw.remove(mSpawnPool[mSpawnIdx]);
		mSpawnToDraw.add(mSpawnPool[mSpawnIdx]);
		
		// advance to the next index in mSpawnPool
		mSpawnIdx++;
		// Wraps the ring index, so the 101st spawn reuses the first slot.
		if (mSpawnIdx == mSpawnPool.length)
			mSpawnIdx = 0;
	}

	// nothing to release
	@Override
	public void release() { }
	
	// register the texture resource and filter with the library
	@Override
	public void addTextureToLib(TextureLibrary textureLibrary) {
		textureLibrary.addTexture(resource, filter);
	}
	
	@Override
	public void setTextureName(TextureLibrary textureLibrary) {
		textureName = textureLibrary.getTextureName(resource, filter);
	}	
	
	/**
	 * Expects the caller to have pushed a translation and set camDist first. Resets quad from
	 * BASE_QUAD because scale and rotate change it in place. Leaves quad and color ready for the
	 * draw methods that follow.
	 */
	private void prepareParticle(long time, CameraBase camera, Particle p, boolean jitter, Vector3 basePosition, float scale) {
		
		batch.translate(p.mPos);
		
		quad.set(BASE_QUAD);
		
		if (scale != 1f)
			quad.scale(scale);
		
		quad.rotateZ(
			FastTrig.toRadians(SPEED_ROT * time + p.mPhaseX)
		);
		quad.rotateX(
			FastTrig.toRadians(camera.xang)
		).rotateY(
			FastTrig.toRadians(camera.yang)
		).rotateZ(
			FastTrig.toRadians(camera.zang)
		);
		
		// jitter and flee if we're close and the settings are on
		if (jitter && camDist < 19f) {			
			// jitter
			if(Settings.mJitterEnabled) {
				// Strength falls off with distance: about 0.0012 at distance 19, and capped at 1
				// below about 7.56.
				camFactor = (float) (83.895f * Math.exp(-0.5861 * camDist));
				if( camFactor > 1f ) camFactor = 1f;
				oscFactor = (float) Math.abs(Math.sin(FREQ_Y * time + p.mPhaseY));

				batch.translate(
						(float) Math.sin(FREQ_X * time + p.mPhaseX) * camFactor * 0.5f * oscFactor, 
						(float) Math.sin(FREQ_X * time + p.mPhaseY) * camFactor * 0.5f, 
						0
		    	);
			}
			
			if(p.mFleer) {
				// Pushes the particle along the camera-to-particle vector, scaled by ((19 - d) /
				// 19)^2 * 2. At d = 9.5 the factor is 0.5, an offset of 4.75 units. camRel refers
				// to the shared vPool scratch vector, so it is used at once.
				camRel = Vector3.vPool.set(basePosition).plus(p.mPos).minus(camera.pos).scale( (float) Math.pow((19f - camDist) / 19f, 2.0) * 2 );
				batch.translate(camRel);
			}
		}
		
		if (p.mColor == 0) {
			color = Settings.mCellColor;
		}
		else if (p.mColor == 1) {
			color = Settings.mCellColor2;
		} else {
			color = Settings.mCellColor3;
		}
	}
	
	/**
	 * Each layer samples a different quarter of the texture through the four coordinates passed to
	 * queueDraw.
	 */
	private void drawParticleWithDOF(Particle p) {
		
		// standard
		if (camDist < STANDARD_A) {
			standardMul = (STANDARD_A - camDist) * STANDARD_AB_RECIP;
			if (standardMul >= 1)
				batch.setColor(color);
			else
				batch.setScaledColor(color, standardMul);
			batch.queueDraw(quad, 0, 1, 0.5f, 0.5f);
		}

		// white
		if (camDist < WHITE_A) {
			whiteMul = (WHITE_A - camDist) * WHITE_AB_RECIP;
			if (whiteMul > 1f)
				whiteMul = 1f;
			white.set(whiteMul, whiteMul, whiteMul, 1f);
			batch.setColor(white);
			batch.queueDraw(quad, 0.5f, 1, 1, 0.5f);
		}

		// blur
		if (camDist > BLUR_B) {
			blurMul = (camDist - BLUR_B) * BLUR_AB_RECIP;

			// Up to distance 45 the blur sprite brightens while staying at 1.4 times size. Further
			// out it dims to 0.5 and grows up to 1.9 times. Because quad is scaled in place, this
			// layer has to come last.
			if (blurMul < 1f) { // bright and large
				batch.setScaledColor(color, blurMul);
				quad.scale(1f + BLUR_SCALE_ADD );
			}
			else {  // dim and large
				if (blurMul > BLUR_MUL_MAX)
					blurMul = BLUR_MUL_MAX;
				batch.setScaledColor(color, 2f - blurMul);
				quad.scale(blurMul + BLUR_SCALE_ADD);
			}
			batch.queueDraw(quad, 0, 0.5f, 0.5f, 0);
		}
	}
	
	private void drawParticleWithoutDOF(Particle p) {		

		batch.setColor(color);
		batch.queueDraw(quad, 0, 1, 0.5f, 0.5f);
		
		// white
		if (camDist < WHITE_A) {
			whiteMul = (WHITE_A - camDist) * WHITE_AB_RECIP;
			if (whiteMul > 1f)
				whiteMul = 1f;
			white.set(whiteMul, whiteMul, whiteMul, 1f);
			batch.setColor(white);
			batch.queueDraw(quad, 0.5f, 1, 1, 0.5f);
		}
	}
		
	
	/**
	 * Draw all the particles.
	 */	

	@Override
	public void draw(GL10 gl, Timer timer, CameraBase camera) {

		// Binds the texture once, since every quad in this batch uses it.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName);
				
		batch.beginQueue();

		// for every cell in pos
		for (Vector3 v : pos) {			
			if ( camera.checkVisibility(v, totalRadius) ) {        			
				batch.pushTranslation();
				batch.translate(v);
				
				boolean boxIsClose;
				// A cell counts as close if the nearest point of its bounding sphere is within 19.
				// This skips jitter and flee work for far cells, while prepareParticle still
				// checks each particle's own distance.
				if ( (Vector3.vPool.set(v).minus(camera.pos).getLength() - totalRadius) <= 19f )
					boxIsClose = true;
				else
					boxIsClose = false;
				
				// draw every particle in the cell
				for (Particle p : particle) {
					
					batch.pushTranslation();
					// camDist must be set before prepareParticle, which reads it, and before the
					// draw methods, which fade by it.
					camDist = Vector3.vPool.set(v).plus(p.mPos).minus(camera.pos).getLength();
					prepareParticle(timer.elapsedModified, camera, p, boxIsClose, v, 1f);
						
					if (Settings.mDepthOfFieldEnabled){
						drawParticleWithDOF(p);
					} else {
						drawParticleWithoutDOF(p);
					}
					batch.popTranslation();				
				}
				batch.popTranslation();
			}
		}

		// Removal waits until after the loop, because removing from mSpawnToDraw while iterating
		// it would throw ConcurrentModificationException.
		particlesToRemove.clear();

		// draw spawned particles
		for (SpawnParticle sp : mSpawnToDraw) {
			sp.mAge += (long)(timer.deltaTimeSecondsModified * 1000f);

			// Age grows in milliseconds of modified time and is compared with 2 / mCamSpeed, so a
			// speed of 0.001 gives a limit of 2000.
			if (sp.mAge > 1.0/(0.5 * Settings.mCamSpeed)) {
				// too old
				particlesToRemove.add(sp);
				continue;
			}
			// Grows the sprite linearly from zero to full size over GROWTH_TIME.
			scaleFactor = sp.mAge < SpawnParticle.GROWTH_TIME ? sp.mAge / (float) SpawnParticle.GROWTH_TIME : 1;
			
			batch.pushTranslation();
			
			// Spawned positions are absolute, so the base offset is ZERO and the flee vector uses
			// only sp.mPos.
			camDist = Vector3.vPool.set(Vector3.ZERO).plus(sp.mPos).minus(camera.pos).getLength();

			prepareParticle(timer.elapsedModified, camera, sp, true, Vector3.ZERO, scaleFactor);

			if (Settings.mDepthOfFieldEnabled){
				drawParticleWithDOF(sp);
			} else {
				drawParticleWithoutDOF(sp);
			}
			batch.popTranslation();
		}
		
		// Flushes every queued quad with source-alpha, one-minus-source-color blending.
		batch.endQueue(gl, GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_COLOR);

		for (SpawnParticle sp : particlesToRemove) {
			mSpawnToDraw.remove(sp);
		}
	}
}
