/*
 * Collects textured, colored quads into one float array and draws them with a single indexed
 * triangle call. A frame's use is beginQueue, any number of queueDraw calls, and then endQueue,
 * which sets the blend function and renders only if something was queued. Each queued quad is
 * optionally rotated, offset by the translation on top of a small stack, and written as four
 * vertices of six floats each (position, packed color, texture coordinates). The index buffer is
 * built once in the constructor because every quad uses the same pattern.
 */
package com.solrinia.graphics;

import android.util.Log;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;

import javax.microedition.khronos.opengles.GL10;

public class QuadBatch {

    public static final String TAG = "GE QuadBatch";

    public static final int VERTEX_SIZE = 6; // float pos (3x), col (1x), tex (2x)
    public static final int QUAD_SIZE = VERTEX_SIZE * 4; // 4 verts per quad

    private VertexArrayMesh mesh;
    private Quad q;
    private Quad qPool = new Quad(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

    /**
     * Sized for maxQuads quads of 24 floats each; idx counts floats written, not quads.
     */
    private final float[] vertices; // per vertex: pos (3x), col (1x), tex (2x)

    private Vector3[] translationStack = {
            new Vector3(0, 0, 0),
            new Vector3(0, 0, 0),
            new Vector3(0, 0, 0),
            new Vector3(0, 0, 0),
            new Vector3(0, 0, 0)
    };
    /**
     * Top of the translation stack; each level holds the accumulated offset, and the stack's depth
     * is the array's five entries.
     */
    private int idxTrans = 0;

    private int idx = 0;

    private int blendSrcFunc = GL10.GL_SRC_ALPHA;
    private int blendDstFunc = GL10.GL_ONE_MINUS_SRC_ALPHA;

    float color = Color.WHITE.toFloatBits();

    private int count;

    public QuadBatch(GL10 gl, int maxQuads) {
        int maxIndices = maxQuads * 6;
        int maxVertices = maxQuads * 4;
        count = 0;
        // attribute usages: position, packed color, texture coordinates
        mesh = new VertexArrayMesh(
                maxVertices, maxIndices,
                new VertexAttribute(Usage.Position, 3, "pos"),
                new VertexAttribute(Usage.ColorPacked, 4, "col"),
                new VertexAttribute(Usage.TextureCoordinates, 2, "tex")
        );

        vertices = new float[maxQuads * QUAD_SIZE];

        short[] indices = new short[maxIndices];
        short j = 0;
        // Each quad's four vertices form two triangles, (j, j+1, j+2) and (j+2, j+3, j); the
        // second quad (j = 4) gives 4, 5, 6, 6, 7, 4.
        for(int i = 0; i < indices.length; i += 6, j += 4) {
            indices[i + 0] = (short) (j + 0);
            indices[i + 1] = (short) (j + 1);
            indices[i + 2] = (short) (j + 2);
            indices[i + 3] = (short) (j + 2);
            indices[i + 4] = (short) (j + 3);
            indices[i + 5] = (short) (j);
        }
        mesh.setIndices(gl, indices, 0, indices.length);
    }

    public void beginQueue() {
        idx = 0;
        clearTranslationStack();
        color = Color.WHITE.toFloatBits();
    }

    public void endQueue(GL10 gl, int blendFuncSrc, int blendFuncDst) {
        blendSrcFunc = blendFuncSrc;
        blendDstFunc = blendFuncDst;
        if(idx > 0) {
            renderMesh(gl);
        }
    }

    protected void renderMesh(GL10 gl) {
        mesh.setVertices(vertices, 0, idx);

        gl.glBlendFunc(blendSrcFunc, blendDstFunc);

        // Converts floats written into an index count: idx 48 is two quads, so 12 indices.
        count = ((idx / QUAD_SIZE) * 6);
        mesh.render(gl, GL10.GL_TRIANGLES, 0, count);
    }

    Color poolColor = new Color();

    public void setColor(Color color) {
        this.color = color.toFloatBits();
    }
    public void setScaledColor(Color color, float scale) {
        // Scales a copy held in poolColor, so the caller's Color is left unchanged.
        this.color = poolColor.set(color).mul(scale).toFloatBits();
    }

    public void queueDraw(Quad quad, Vector3 rotationAxis, float angleDegrees, float u1, float v1, float u2, float v2) {
        // rotate quad
        if(angleDegrees != 0) {
            // Rotates a copy in the batch's own scratch quad so the caller's quad is not modified;
            // an angle of exactly 0 skips the copy and never reads the axis, which may then be
            // null.
            q = qPool.set(quad).rotateDegrees(rotationAxis, angleDegrees);
        } else {
            q = quad;
        }

        // The translation is added after rotation, so rotation acts on the quad's own coordinates
        // and the offset only moves the result.
        float x0 = q.c0.x + translationStack[idxTrans].x;
        float y0 = q.c0.y + translationStack[idxTrans].y;
        float z0 = q.c0.z + translationStack[idxTrans].z;
        float x1 = q.c1.x + translationStack[idxTrans].x;
        float y1 = q.c1.y + translationStack[idxTrans].y;
        float z1 = q.c1.z + translationStack[idxTrans].z;
        float x2 = q.c2.x + translationStack[idxTrans].x;
        float y2 = q.c2.y + translationStack[idxTrans].y;
        float z2 = q.c2.z + translationStack[idxTrans].z;
        float x3 = q.c3.x + translationStack[idxTrans].x;
        float y3 = q.c3.y + translationStack[idxTrans].y;
        float z3 = q.c3.z + translationStack[idxTrans].z;

        // quads beyond the batch capacity are dropped
        if(idx + QUAD_SIZE <= vertices.length) {
            // Texture coordinates per corner are c0 (u1, v1), c1 (u1, v2), c2 (u2, v2) and c3 (u2,
            // v1); with the defaults 0, 1, 1, 0 that is c0 (0, 1), c1 (0, 0), c2 (1, 0) and c3 (1,
            // 1).
            vertices[idx++] = x0;
            vertices[idx++] = y0;
            vertices[idx++] = z0;
            vertices[idx++] = color;
            vertices[idx++] = u1;
            vertices[idx++] = v1;
            vertices[idx++] = x1;
            vertices[idx++] = y1;
            vertices[idx++] = z1;
            vertices[idx++] = color;
            vertices[idx++] = u1;
            vertices[idx++] = v2;
            vertices[idx++] = x2;
            vertices[idx++] = y2;
            vertices[idx++] = z2;
            vertices[idx++] = color;
            vertices[idx++] = u2;
            vertices[idx++] = v2;
            vertices[idx++] = x3;
            vertices[idx++] = y3;
            vertices[idx++] = z3;
            vertices[idx++] = color;
            vertices[idx++] = u2;
            vertices[idx++] = v1;
        }
    }
    public void queueDraw(Quad quad, Vector3 rotationAxis, float angleDegrees) {
        queueDraw(quad, rotationAxis, angleDegrees, 0, 1, 1, 0);
    }
    public void queueDraw(Quad quad, float u1, float v1, float u2, float v2) {
        queueDraw(quad, null, 0, u1, v1, u2, v2);
    }
    public void queueDraw(Quad quad) {
        queueDraw(quad, null, 0, 0, 1, 1, 0);
    }

    public void translate(float x, float y, float z) {
        translationStack[idxTrans].plus(x, y, z);
    }

    public void translate(Vector3 vector) {
        translationStack[idxTrans].plus(vector);
    }

    public void pushTranslation() {
        // Pushing copies the current offset up one level so further translate calls add to it. At
        // full depth the index stays on the top level and only a log line is written.
        idxTrans++;
        if(idxTrans == translationStack.length) {
            idxTrans--;
            Log.d(TAG, "Pushed translation stack beyond bounds.");
        } else {
            translationStack[idxTrans].set(translationStack[idxTrans - 1]);
        }
    }

    public void popTranslation() {
        // Popping at the bottom zeroes the base offset instead of moving below index 0.
        if(idxTrans == 0) {
            loadZeroTranslation();
            Log.d(TAG, "Popped translation while at bottom of stack.");
        } else {
            idxTrans--;
        }
    }

    public void loadZeroTranslation() {
        translationStack[idxTrans].set(0, 0, 0);
    }

    public void clearTranslationStack() {
        idxTrans = 0;
        loadZeroTranslation();
    }
}
