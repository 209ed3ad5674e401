package com.solrinia.graphics;

/**
 * A mutable 3D vector. Every mutator changes this vector and returns it for chaining. Rotations
 * are in radians and right-handed, in glRotatef's sense.
 */
public final class Vector3 {
	public static final Vector3 Y = new Vector3(0, 1, 0);
	public static final Vector3 Z = new Vector3(0, 0, 1);
	public static final Vector3 ZERO = new Vector3(0, 0, 0);

	/**
	 * Shared scratch vectors; any user overwrites what another left in them.
	 */
	public static final Vector3 vPool = new Vector3();
	public static final Vector3 vPool2 = new Vector3();

	public float x, y, z;

	public Vector3() {}

	public Vector3(final float x, final float y, final float z) {
		set(x, y, z);
	}

	public Vector3 set(final float x, final float y, final float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	public Vector3 set(final Vector3 v) {
		return set(v.x, v.y, v.z);
	}

	public Vector3 plus(final Vector3 v) {
		return set(x + v.x, y + v.y, z + v.z);
	}

	public Vector3 plus(final float x, final float y, final float z) {
		return set(this.x + x, this.y + y, this.z + z);
	}

	public Vector3 minus(final Vector3 v) {
		return set(x - v.x, y - v.y, z - v.z);
	}

	public Vector3 scale(final float s) {
		return set(x * s, y * s, z * s);
	}

	public float dot(final Vector3 v) {
		return x * v.x + y * v.y + z * v.z;
	}

	public Vector3 cross(final Vector3 v) {
		return set(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
	}

	public float getLength() {
		return (float) Math.sqrt(dot(this));
	}

	public Vector3 normalize() {
		return scale(1f / getLength());
	}

	public Vector3 rotateX(final float angle) {
		final float sin = FastTrig.sin(angle), cos = FastTrig.cos(angle);
		return set(x, y * cos - z * sin, y * sin + z * cos);
	}

	public Vector3 rotateY(final float angle) {
		final float sin = FastTrig.sin(angle), cos = FastTrig.cos(angle);
		return set(x * cos + z * sin, y, z * cos - x * sin);
	}

	public Vector3 rotateZ(final float angle) {
		final float sin = FastTrig.sin(angle), cos = FastTrig.cos(angle);
		return set(x * cos - y * sin, x * sin + y * cos, z);
	}

	/**
	 * Rotates about a unit-length axis through the origin.
	 */
	public Vector3 rotate(final Vector3 axis, final float angle) {
		return rotate(axis, FastTrig.sin(angle), FastTrig.cos(angle));
	}

	/**
	 * Rodrigues' rotation with the angle's sine and cosine given: v cos + (axis × v) sin +
	 * axis (axis · v)(1 − cos).
	 */
	public Vector3 rotate(final Vector3 axis, final float sin, final float cos) {
		final float along = axis.dot(this) * (1 - cos);
		return set(x * cos + (axis.y * z - axis.z * y) * sin + axis.x * along,
				y * cos + (axis.z * x - axis.x * z) * sin + axis.y * along,
				z * cos + (axis.x * y - axis.y * x) * sin + axis.z * along);
	}
}
