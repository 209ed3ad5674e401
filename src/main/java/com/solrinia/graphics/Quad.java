/*
 * Holds the four corner points of a quadrilateral and transforms them in place. Every constructor
 * gives the quad its own four Vector3 objects and copies coordinates into them, so later
 * transforms do not touch the caller's vectors. Each transform applies the same operation to all
 * four corners and returns this, so calls chain; for example, new Quad(q).rotateDegrees(axis,
 * a).translate(p) rotates before it translates. qPool is one shared scratch quad.
 */
package com.solrinia.graphics;

public class Quad {

    public static Quad qPool = new Quad(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

    public Vector3 c0; // bottom left
    public Vector3 c1; // top left
    public Vector3 c2; // top right
    public Vector3 c3; // bottom right

    /**
     * Scratch values for rotate, computed once per call and reused for all four corners.
     */
    private float sin = 0.0f;
    private float cos = 0.0f;

    public Quad() {
        c0 = new Vector3(0, 0, 0);
        c1 = new Vector3(0, 0, 0);
        c2 = new Vector3(0, 0, 0);
        c3 = new Vector3(0, 0, 0);
    }

    public Quad(float llX, float llY, float llZ,
                 float hlX, float hlY, float hlZ,
                 float hrX, float hrY, float hrZ,
                 float lrX, float lrY, float lrZ) {
        c0 = new Vector3(0, 0, 0); c0.set(llX, llY, llZ);
        c1 = new Vector3(0, 0, 0); c1.set(hlX, hlY, hlZ);
        c2 = new Vector3(0, 0, 0); c2.set(hrX, hrY, hrZ);
        c3 = new Vector3(0, 0, 0); c3.set(lrX, lrY, lrZ);
    }
    /**
     * Copy constructor; the corners must exist before set copies coordinates into them.
     */
    public Quad(Quad quad) {
        c0 = new Vector3(0, 0, 0);
        c1 = new Vector3(0, 0, 0);
        c2 = new Vector3(0, 0, 0);
        c3 = new Vector3(0, 0, 0);
        this.set(quad);
    }
    public Quad(Vector3 c0, Vector3 c1, Vector3 c2, Vector3 c3) {
        this.c0 = new Vector3(0, 0, 0); this.c0.set(c0);
        this.c1 = new Vector3(0, 0, 0); this.c1.set(c1);
        this.c2 = new Vector3(0, 0, 0); this.c2.set(c2);
        this.c3 = new Vector3(0, 0, 0); this.c3.set(c3);
    }

    /**
     * Copies coordinates rather than references, so this quad and q stay independent.
     */
    public Quad set(Quad q) {
        c0.set(q.c0); c1.set(q.c1); c2.set(q.c2); c3.set(q.c3);
        return this;
    }

    public Quad rotateDegrees(Vector3 axis, float angleDegrees) {
        // Converts degrees through FastTrig before delegating, so a value such as 90 becomes the
        // radian angle that rotate expects.
        return rotate(axis, FastTrig.toRadians(angleDegrees));
    }
    public Quad rotate(Vector3 axis, float angle) {
        sin = FastTrig.sin(angle);
        cos = FastTrig.cos(angle);
        c0.rotate(axis, sin, cos);
        c1.rotate(axis, sin, cos);
        c2.rotate(axis, sin, cos);
        c3.rotate(axis, sin, cos);
        return this;
    }
    public Quad rotateX(float angle) {
        c0.rotateX(angle);
        c1.rotateX(angle);
        c2.rotateX(angle);
        c3.rotateX(angle);
        return this;
    }
    public Quad rotateY(float angle) {
        c0.rotateY(angle);
        c1.rotateY(angle);
        c2.rotateY(angle);
        c3.rotateY(angle);
        return this;
    }
    public Quad rotateZ(float angle) {
        c0.rotateZ(angle);
        c1.rotateZ(angle);
        c2.rotateZ(angle);
        c3.rotateZ(angle);
        return this;
    }

    /**
     * Adds the same vector to each corner, which moves the whole quad without changing its shape.
     */
    public Quad translate(Vector3 translateVector) {
        c0.plus(translateVector);
        c1.plus(translateVector);
        c2.plus(translateVector);
        c3.plus(translateVector);
        return this;
    }

    public Quad scale(float multiplier) {
        c0.scale(multiplier);
        c1.scale(multiplier);
        c2.scale(multiplier);
        c3.scale(multiplier);
        return this;
    }
}
