package com.solrinia.neonmicrocosm;

import com.solrinia.graphics.Vector3;

/** Specialized version of Particle for particles specifically spawned by the user.
 */
public class SpawnParticle extends Particle {

	/** Time in millis needed for particle to be "born," to fade blend between
	 * Particles and SpawnParticles.
	 */
	public static final long GROWTH_TIME = 500;
	
	/**
	 * Milliseconds since set(); compared with GROWTH_TIME for the fade-in.
	 */
	public long mAge;
	
	public SpawnParticle() {
		super(0, 0, 0, 0, 0, false, 0);
	}
	
	/** Called when a particle is spawned
	 * @param pos the initial x, y, z position
	 */
	public void set(Vector3 pos, float phaseX, float phaseY, int color) {
		mPos.set(pos);
		mPhaseX = phaseX;
		mPhaseY = phaseY;
		mColor = color;
		// Resetting the age lets a reused instance fade in again from the start.
		mAge = 0;
	}
}
