/*
 * Caches whether GL lighting is on, so enable and disable skip redundant GL calls. reset clears
 * the cache, making the next call always issue its GL call, for use after the GL state may have
 * changed outside these methods.
 */
package com.solrinia.graphics;

import javax.microedition.khronos.opengles.GL10;

public class Light {
	public static final int STATE_UNKNOWN = 0;
	public static final int STATE_ENABLED = 1;
	public static final int STATE_DISABLED = 2;
	
	private static int sLightState = STATE_UNKNOWN;
	
	public static void enable(GL10 gl) {
		if (sLightState != STATE_ENABLED) {
			gl.glEnable(GL10.GL_LIGHTING);
			sLightState = STATE_ENABLED;
		}
	}
	
	public static void disable(GL10 gl) {
		if (sLightState != STATE_DISABLED) {
			gl.glDisable(GL10.GL_LIGHTING);
			sLightState = STATE_DISABLED;
		}
	}
	
	public static void reset() {
		sLightState = STATE_UNKNOWN;
	}
}
