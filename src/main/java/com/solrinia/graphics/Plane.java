package com.solrinia.graphics;

public final class Plane {

    public Vector3 p = new Vector3(0, 0, 0); // point in plane
    public Vector3 n = new Vector3(0, 0, 1); // surface normal to plane

    public Plane() {}
    /**
     * Normal is (x − p) × (y − p), normalized, so swapping the two points flips its side.
     */
    public Plane(float px, float py, float pz,
                 float xx, float xy, float xz,
                 float yx, float yy, float yz) {
        p.set(px, py, pz);
        Vector3.vPool.set(xx - px, xy - py, xz - pz);
        Vector3.vPool2.set(yx - px, yy - py, yz - pz);
        n.set(Vector3.vPool.cross(Vector3.vPool2).normalize());
    }
    public Plane(Vector3 p, Vector3 n) {
        this.p.set(p); this.n.set(n);
    }
    public Plane(Vector3 p, Vector3 x, Vector3 y) {
        this.p.set(p); this.n.set(
                Vector3.vPool.set(x).minus(p).cross(
                        Vector3.vPool2.set(y).minus(p)).normalize());
    }

    public void set(Vector3 p, Vector3 n) {
        this.p.set(p.x, p.y, p.z); this.n.set(n.x, n.y, n.z);
    }

    /**
     * Signed: positive on the side n points to; a true distance only when n is unit length.
     */
    public float getDistance(Vector3 x) {
        return Vector3.vPool.set(x).minus(p).dot(n);
    }

    /**
     * A line parallel to the plane gives a zero denominator; float division then yields infinite
     * or NaN components rather than throwing.
     */
    public Vector3 getIntersection(Vector3 lineP, Vector3 lineV) {
        // Answer = ((d - (n dot x_1, y_1, z_1)) / (n dot v)) * v + (x_1, y_1, z_1)
        // v = lineV, x_1 = lineP, q = plane point, n = plane normal
        // d = n dot q
        // -- 0 = (x, y, z) dot (n_1, n_2, n_3) - d
        float t = (Vector3.vPool.set(p).minus(lineP).dot(n)) / // (q - x_1) dot n
                Vector3.vPool2.set(lineV).dot(n); // (v) dot n
        return Vector3.vPool.set(lineP).plus(Vector3.vPool2.set(lineV).scale(t)); // (num / denom) * vector + point
    }
}
