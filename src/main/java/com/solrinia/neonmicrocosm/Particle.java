/*
 * Holds one particle's state in public mutable fields: a position vector built from three
 * coordinates, two phase values, a flee flag and an int colour; no behaviour is defined here.
 */
package com.solrinia.neonmicrocosm;

import com.solrinia.graphics.Vector3;

public class Particle {
   public Vector3 mPos;
   public float mPhaseX, mPhaseY;
   public boolean mFleer;
   public int mColor;

   public Particle(final float xpos, final float ypos, final float zpos,
         final float phaseX, final float phaseY, final boolean fleer, final int color) {
      this.mPos = new Vector3(xpos, ypos, zpos);
      mPhaseX = phaseX;
      mPhaseY = phaseY;
      mFleer = fleer;
      mColor = color;
   }

}
