/*
 * Holds a camera's position and Euler angles in degrees, applies them to the GL modelview matrix,
 * and culls bounding spheres against up to four side planes of the view frustum (no near or far
 * plane). update() lets a subclass set pos and the angles through updateVectors, then rebuilds the
 * enabled planes from them, so checkVisibility reflects the most recent update. updateViewport
 * must run whenever the surface size changes, because it aims the left and right plane normals.
 * getHomescreenLoopableXOffset smooths an x offset, easing across jumps of 0.9 or more instead of
 * snapping.
 */
package com.solrinia.graphics;

import javax.microedition.khronos.opengles.GL10;

public abstract class CameraBase {
	/**
	 * Angles are kept in degrees for glRotatef, so this factor converts them for the Vector3
	 * rotations.
	 */
	protected static final float TO_RAD = (float)Math.PI/180.0f;
	public static final float Y_FOV = 45.0f;
	
	protected static final Vector3 FORWARD = new Vector3(0.0f, 0.0f, -1.0f);
	
	public Vector3 pos = new Vector3(0.0f, 0.0f, 0.0f);
	public float xang = 0.0f;
	public float yang = 0.0f;
	public float zang = 0.0f;
	
	protected Plane frustrumTop = new Plane();
	protected Plane frustrumBottom = new Plane();
	protected Plane frustrumLeft = new Plane();
	protected Plane frustrumRight = new Plane();
	/**
	 * Placeholder normals until updateViewport overwrites both from the horizontal field of view.
	 */
	protected Vector3 leftPlaneNormAtOrigin = new Vector3(0.0f, 1.0f, -1.0f);
	protected Vector3 rightPlaneNormAtOrigin = new Vector3(0.0f, 1.0f, -1.0f);
	private static final Vector3 TOP_PLANE_NORMAL_AT_ORIGIN = new Vector3(0.0f, -1.0f, -1.0f);
	private static final Vector3 BOTTOM_PLANE_NORMAL_AT_ORIGIN = new Vector3(0.0f, 1.0f, -1.0f);
	
	private float previousT = 0.0f;
	private float previousOffset = 0.5f;
	private float offsetVelocity = 0.0f;
	private float offsetMaxVelocity = 1.5f;
	private float offsetMinVelocity = 0.4f;
	private static final float DELTA_OFFSET_MIN_LOOPING = 0.9f;
	private boolean catchingUp = false;
	private float offsetDisplayed;
	private float deltaTimeSeconds;
	private float offsetDelta;
	private float offsetAdder;
	
	float xFov = Y_FOV;
	private boolean mVerticalFrustrum;
	private boolean mHorizontalFrustrum;
	
	protected CameraBase(boolean verticalFrustrum, boolean horizontalFrustrum) {
		mVerticalFrustrum = verticalFrustrum;
		mHorizontalFrustrum = horizontalFrustrum;
	}
	

	/**
	 * Update camera position and rotation, then the view frustrum planes.
	 * 
	 * @param timer
	 * @param xOffset
	 * @param yOffset
	 */
	public final void update(Timer timer, float xOffset, float yOffset) {
		updateVectors(timer, xOffset, yOffset);
		updateFrustrum();
	}
	protected abstract void updateVectors(Timer timer, float xOffset, float yOffset);
	
	
	protected void setHomescreenLoopableXOffsetParams(float maxVel, float minVel) {
		offsetMaxVelocity = maxVel;
		offsetMinVelocity = minVel;
	}
	
	/**
	 * t is in milliseconds. Example with defaults: previous offset 0.0, new xOffset 1.0 gives a
	 * jump of 1.0, so catch-up starts; the speed is 1.5*sin(delta*PI) plus 0.4 toward the target,
	 * about 0.4 per second near the ends and 1.9 at half-way, so the shown value eases in and out.
	 */
	protected float getHomescreenLoopableXOffset(long t, float xOffset) {
		deltaTimeSeconds = (t-previousT)/1000.0f;
		
		if (!catchingUp) {
			offsetDelta = xOffset-previousOffset;
			// A large jump means the home screen wrapped around; ease towards the new offset
			if (offsetDelta >= DELTA_OFFSET_MIN_LOOPING || -offsetDelta >= DELTA_OFFSET_MIN_LOOPING) {
				catchingUp = true;
			} else {
				offsetDisplayed = xOffset;
			}
		}
		
		// Measured against the shown value, not the last input, so catch-up continues even if
		// xOffset stays still.
		offsetDelta = xOffset-offsetDisplayed;
		
		if (catchingUp) {
			offsetVelocity = offsetMaxVelocity*FastTrig.sin(offsetDelta*FastTrig.PI);
			if (offsetDelta < 0.0f) {
				offsetVelocity -= offsetMinVelocity;
			} else if (offsetDelta > 0.0f) {
				offsetVelocity += offsetMinVelocity;
			}
			
			if (offsetDelta == 0.0f) {
				offsetDisplayed = xOffset;
				catchingUp = false;
			} else {
				offsetAdder = offsetVelocity * deltaTimeSeconds;
				
				// Stops any overshoot: once one step would reach or pass the target, it snaps
				// there and leaves catch-up mode.
				if (Math.abs(offsetAdder) >= Math.abs(offsetDelta)) {
					offsetDisplayed = xOffset;
					catchingUp = false;
				} else {
					offsetDisplayed += offsetAdder;
				}
			}
		}
		
		
		
		// Both are saved on every call, including during catch-up, so the next jump test compares
		// raw inputs.
		previousOffset = xOffset;
		previousT = t;
		
		return offsetDisplayed;
	}
	
	
	/**
	 * Builds each plane through the camera position using the shared scratch vector Vector3.vPool;
	 * top and bottom normals turn with pitch only, left and right with all three angles in X, Y, Z
	 * order.
	 */
	private void updateFrustrum() {
		if (mVerticalFrustrum) {
			frustrumTop.set(pos, Vector3.vPool.set(TOP_PLANE_NORMAL_AT_ORIGIN).rotateX(TO_RAD*xang).normalize());
			frustrumBottom.set(pos, Vector3.vPool.set(BOTTOM_PLANE_NORMAL_AT_ORIGIN).rotateX(TO_RAD*xang).normalize());
		}
		if (mHorizontalFrustrum) {
			frustrumLeft.set(pos, Vector3.vPool.set(leftPlaneNormAtOrigin).rotateX(TO_RAD*xang).rotateY(TO_RAD*yang).rotateZ(TO_RAD*zang).normalize());
			frustrumRight.set(pos, Vector3.vPool.set(rightPlaneNormAtOrigin).rotateX(TO_RAD*xang).rotateY(TO_RAD*yang).rotateZ(TO_RAD*zang).normalize());
		}
	}
	
	/**
	 * A sphere is rejected only when its center lies more than radius on the negative side of an
	 * enabled plane; with both flags off, every sphere passes.
	 */
	public final boolean checkVisibility(Vector3 center, float radius) {           
		if (mVerticalFrustrum) {
			if(frustrumTop.getDistance(center) < -radius
					|| frustrumBottom.getDistance(center) < -radius)
				return false;
		}
		if (mHorizontalFrustrum) {
			if(frustrumLeft.getDistance(center) < -radius
					|| frustrumRight.getDistance(center) < -radius)
				return false;
		}
		// Within the frustrum (Bounding sphere)
		return true;
	}
	
	/**
	 * Inverse of the camera transform: negated rotations first, then negated translation.
	 */
	public final void move(GL10 gl) {
		gl.glRotatef(-xang, 1.0f, 0.0f, 0.0f);
		gl.glRotatef(-yang, 0.0f, 1.0f, 0.0f);
		gl.glRotatef(-zang, 0.0f, 0.0f, 1.0f);
		gl.glTranslatef(-pos.x, -pos.y, -pos.z);
	}
	
	/**
	 * Leaves pos out, so geometry turns with the view but does not shift when the camera moves.
	 */
	public final void rotateOnly(GL10 gl) {
		gl.glRotatef(-xang, 1.0f, 0.0f, 0.0f);
		gl.glRotatef(-yang, 0.0f, 1.0f, 0.0f);
		gl.glRotatef(-zang, 0.0f, 0.0f, 1.0f);
	}
	
	/**
	 * Applies the steps of move in reverse order with opposite signs, so move followed by unmove
	 * cancels out.
	 */
	public final void unmove(GL10 gl) {
		gl.glTranslatef(pos.x, pos.y, pos.z);
		gl.glRotatef(zang, 0.0f, 0.0f, 1.0f);
		gl.glRotatef(yang, 0.0f, 1.0f, 0.0f);
		gl.glRotatef(xang, 1.0f, 0.0f, 0.0f);
	}
	
	public final void unrotate(GL10 gl) {
		gl.glRotatef(zang, 0.0f, 0.0f, 1.0f);
		gl.glRotatef(yang, 0.0f, 1.0f, 0.0f);
		gl.glRotatef(xang, 1.0f, 0.0f, 0.0f);
	}
	
	public final void updateViewport(int width, int height) {
		// Scales the vertical angle by the aspect ratio; height must be nonzero. Example:
		// 1080x1920 gives 45/1920*1080 = 25.3125, so the left normal is FORWARD rotated by
		// -64.6875 degrees about Y.
		xFov = Y_FOV/height*width;
			
		leftPlaneNormAtOrigin.set(FORWARD).rotateY(TO_RAD*(xFov-90.0f));
		rightPlaneNormAtOrigin.set(FORWARD).rotateY(TO_RAD*(-xFov+90.0f));
	}
}
