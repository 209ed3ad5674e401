/*
 * Draws one quad shape at many positions each frame through a shared QuadBatch, rebuilding the
 * batch's vertices on every draw. setTextureName must have been called first, so that textureName
 * holds the library's name for resource and filter before draw binds it. A draw sets lighting,
 * binds the texture, sets the color, queues one copy per position, and then flushes with this
 * mesh's blend functions.
 */
package com.solrinia.graphics;

import com.badlogic.gdx.graphics.Color;

import javax.microedition.khronos.opengles.GL10;

public class QuadMesh implements GLObject {

    Quad mQuad = new Quad(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    QuadBatch mBatch;

    private Vector3[] pos;
    private Vector3[] rotAxes;
    public float[] rotAngles;

    public int resource = -1;
    public int filter = -1;
    private Color mColor;
    public int textureName;

    private int mBlendFuncSrc = GL10.GL_SRC_ALPHA;
    private int mBlendFuncDst = GL10.GL_ONE_MINUS_SRC_ALPHA;

    private boolean mUseLighting;

    public QuadMesh(QuadBatch quadBatch, Quad quad, int resource, int filter, Vector3[] positionArray, Vector3[] rotationAxes, float[] rotationAngles, Color c) {
        mBatch = quadBatch;
        this.resource = resource;
        this.filter = filter;
        pos = positionArray;
        rotAxes = rotationAxes;
        rotAngles = rotationAngles;
        mQuad.set(quad);
        mColor = c;
        mUseLighting = false;
    }

    public QuadMesh(QuadBatch q, Quad quad, int resource, int filter, Vector3[] positionArray, Vector3[] rotationAxes, float[] ang, Color c, int blendFuncSrc, int blendFuncDst) {
        this(q, quad, resource, filter, positionArray, rotationAxes, ang, c);
        mBlendFuncSrc = blendFuncSrc;
        mBlendFuncDst = blendFuncDst;
    }
    public QuadMesh(QuadBatch q, Quad quad, int resource, int filter, Vector3[] positionArray, Color c, int blendFuncSrc, int blendFuncDst) {
        // With no rotation axes, draw takes the unrotated path; the zero-filled angle array keeps
        // rotAngles usable and sized to the positions.
        this(q, quad, resource, filter, positionArray, null, new float[positionArray.length], c, blendFuncSrc, blendFuncDst);
    }

    @Override
    public void release() {
    }

    public void setColor(Color c) {
        mColor = c;
    }

    public void setLighting(boolean useLighting) {
        mUseLighting = useLighting;
    }

    @Override
    public void updateSettings() {}

    @Override
    public void addTextureToLib(TextureLibrary t) {
        t.addTexture(resource, filter);
    }

    @Override
    public void setTextureName(TextureLibrary t) {
        textureName = t.getTextureName(resource, filter);
    }

    @Override
    public void draw(GL10 gl, Timer t, CameraBase c) {
        if(mUseLighting) {
            gl.glEnable(GL10.GL_LIGHTING);
        } else {
            gl.glDisable(GL10.GL_LIGHTING);
        }

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName);

        // beginQueue zeroes the translation stack, so each push below starts from a zero offset
        // and the quad lands exactly at pos[i].
        mBatch.beginQueue();

        mBatch.setColor(mColor);

        if(rotAxes != null) {

            // Push, translate, queue and pop for each position keep one position's offset from
            // adding to the next; rotAxes and rotAngles need at least pos.length entries.
            for(int i = 0; i < pos.length; i++) {
                mBatch.pushTranslation();
                mBatch.translate(pos[i]);
                mBatch.queueDraw(mQuad, rotAxes[i], rotAngles[i]);
                mBatch.popTranslation();
            }

        } else {

            for(int i = 0; i < pos.length; i++) {
                mBatch.pushTranslation();
                mBatch.translate(pos[i]);
                mBatch.queueDraw(mQuad, null, 0);
                mBatch.popTranslation();
            }

        }

        mBatch.endQueue(gl, mBlendFuncSrc, mBlendFuncDst);
    }
}
