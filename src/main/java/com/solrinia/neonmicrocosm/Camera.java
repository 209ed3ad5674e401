/*
 * Moves the camera along a closed looping path driven by accumulated frame time, points it along
 * its direction of travel with a periodic roll, and slides it sideways with the homescreen page
 * offset. Each updateVectors call adds scaled timer time, turns it into a phase ft using the speed
 * setting, then derives the pitch, the roll split into y and z angles, a right vector, and the
 * position.
 */
package com.solrinia.neonmicrocosm;

import com.solrinia.graphics.CameraBase;
import com.solrinia.graphics.FastTrig;
import com.solrinia.graphics.Timer;
import com.solrinia.graphics.Vector3;

public final class Camera extends CameraBase {
		
	// Position amplitudes
	private static final float AY = 25.0f;
	private static final float AZ = 37.5f;
	

	// Homescreen swipe params
	private static final float OFFSET_MAX_VEL = 1.5f;
	private static final float OFFSET_MIN_VEL = 0.4f;

	// Panning variables
	private static final float PAN_AMOUNT = 12.0f;
	private static final float ROLL_ANGLE_MAX = 50.0f;
	Vector3 roll = new Vector3();
	Vector3 right = new Vector3();
	float rollAngle;
	float dydt, dzdt, y, z, shift;
	private float ft;
	
	private long elapsedTimeMillis = 0;
	
	public Camera() {
		super(true, false);
		setHomescreenLoopableXOffsetParams(OFFSET_MAX_VEL, OFFSET_MIN_VEL);
		xang = yang = zang = 0;
	}

	@Override
	protected void updateVectors(final Timer timer, final float xOffset,
			final float yOffset) {

		// Accumulate modified time, wrapping after a long period.
		elapsedTimeMillis += (long)(timer.deltaTimeSecondsModified * 1000.0f);
		
		// Resetting after 250,000,000 ms keeps the phase from growing without bound.
		if (elapsedTimeMillis > 250000000l) {
			elapsedTimeMillis = 0l;
		}
		
		final float elapsedOffset = getHomescreenLoopableXOffset(elapsedTimeMillis, xOffset);
		// Find our look vector.
		ft = Settings.mCamSpeed * elapsedTimeMillis;
		// These are exactly the derivatives of y and z below with respect to ft, so the angle
		// computed from them points the camera along its motion.
		dydt = FastTrig.sin(ft) * -0.75f + FastTrig.sin(3 * ft) * 1.5f;
		dzdt = -FastTrig.cos(ft);

		dydt *= AY;
		dzdt *= AZ;

		xang = 180.0f - (float) Math.toDegrees(Math.atan2(dydt, dzdt));

		// Get our roll vector.
		rollAngle = ROLL_ANGLE_MAX * FastTrig.sin(ft);
		roll.set(0, 0, -1).rotateX(FastTrig.toRadians(xang));
		yang = Vector3.vPool.set(Vector3.Y).dot(roll) * rollAngle;
		zang = Vector3.vPool.set(Vector3.Z).dot(roll) * rollAngle;
		right.set(1, 0, 0).rotateY(FastTrig.toRadians(yang))
				.rotateZ(FastTrig.toRadians(zang)).normalize();
		// An offset of 0.5 gives no shift; 0 and 1 shift by -6 and +6 along the right vector.
		shift = (elapsedOffset - 0.5f) * PAN_AMOUNT;
		y = (0.25f * FastTrig.cos(ft) + FastTrig.sin(ft) * FastTrig.sin(2 * ft)) * AY;
		z = -FastTrig.sin(ft) * AZ;
		pos.set(shift * right.x, y + shift * right.y, z + shift
				* right.z);
	}
}
