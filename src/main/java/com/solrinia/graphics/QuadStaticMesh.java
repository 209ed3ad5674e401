/*
 * Builds the vertex and index data for a fixed set of quads once at construction and redraws it
 * each frame without rebuilding. The constructors pass either one quad placed at many positions
 * (each a copy, rotated first when axes are given, then translated) or a ready array of quads to
 * init. init packs six floats per vertex and four vertices per quad, then uploads both arrays.
 * draw sets the blend function, binds the texture and buffers, and issues one indexed triangle
 * draw.
 */
package com.solrinia.graphics;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;

import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class QuadStaticMesh implements GLObject {

    public static final int VERTEX_SIZE = 6; // float pos (3x), col (1x), tex (2x)
    public static final int QUAD_SIZE = VERTEX_SIZE * 4; // 4 verts per quad

    private VertexArray verticesData;
    private IndexBufferObject indicesData;
    private int maxVertices;
    private int maxIndices;

    private int idx = 0;

    private int mBlendSrcFunc = GL10.GL_SRC_ALPHA;
    private int mBlendDstFunc = GL10.GL_ONE_MINUS_SRC_ALPHA;

    public int resource = -1;
    public int filter = -1;
    public int textureName;

    public QuadStaticMesh(GL10 gl, Quad quad, int resource, int filter, Vector3[] positionArray, int blendFuncSrc, int blendFuncDst, Color... colors) {
        this.resource = resource;
        this.filter = filter;
        int posArrSize = positionArray.length;
        Quad[] quads = new Quad[posArrSize];
        for(int i = 0; i < posArrSize; i++) {
            // Each quad is a fresh copy, so the shared template quad is never moved.
            quads[i] = new Quad(quad).translate(positionArray[i]);
        }
        init(gl, posArrSize, quads, resource, filter, blendFuncSrc, blendFuncDst, colors);
    }

    public QuadStaticMesh(GL10 gl, Quad quad, int resource, int filter, Vector3[] positionArray, Vector3[] rotationAxes, float[] rotationAngles, int blendFuncSrc, int blendFuncDst, Color... colors) {
        this.resource = resource;
        this.filter = filter;
        int posArrSize = positionArray.length;
        Quad[] quads = new Quad[posArrSize];
        for(int i = 0; i < posArrSize; i++) {
            // Rotation is applied before translation, so each quad turns in the template's own
            // coordinates and then moves to its position; rotationAxes and rotationAngles need at
            // least as many entries as positionArray.
            quads[i] = new Quad(quad).rotateDegrees(rotationAxes[i], rotationAngles[i]).translate(positionArray[i]);
        }
        init(gl, posArrSize, quads, resource, filter, blendFuncSrc, blendFuncDst, colors);
    }

    public QuadStaticMesh(GL10 gl, Quad[] quad, int resource, int filter, int blendFuncSrc, int blendFuncDst, Color... colors) {
        this.resource = resource;
        this.filter = filter;
        init(gl, quad.length, quad, resource, filter, blendFuncSrc, blendFuncDst, colors);
    }

    /**
     * size sets the buffer capacity, while the loop below writes quad.length quads; each
     * constructor passes the quad count for both.
     */
    public void init(GL10 gl, int size, Quad[] quad, int resource, int filter, int blendFuncSrc, int blendFuncDst, Color... colors) {
        maxIndices = size * 6;
        maxVertices = size * 4;

        final float[] vertices = new float[size * QUAD_SIZE];
        final short[] indices = new short[maxIndices];

        // Colors: null or none means all white, one color is repeated, otherwise one per quad is
        // needed.
        if(colors == null || colors.length == 0) {
            colors = new Color[size];
            for(int i = 0; i < colors.length; i++) {
                colors[i] = Color.WHITE;
            }
        } else if (colors.length == 1) {
            Color c = colors[0];
            colors = new Color[size];
            for(int i = 0; i < colors.length; i++) {
                colors[i] = c;
            }
        }

        initIndices(indices);

        // attribute usages: position, packed color, texture coordinates
        verticesData = new VertexArray(maxVertices, new VertexAttribute(Usage.Position, 3, "pos"), new VertexAttribute(Usage.ColorPacked, 4, "col"), new VertexAttribute(Usage.TextureCoordinates, 2, "tex"));
        indicesData = new IndexBufferObject(maxIndices);
        // IndexBufferObject takes a GL11, so the passed context must also implement GL11 or this
        // cast throws ClassCastException.
        GL11 gl11 = ((GL11)gl);
        indicesData.setIndices(gl11, indices, 0, indices.length);

        mBlendSrcFunc = blendFuncSrc;
        mBlendDstFunc = blendFuncDst;

        idx = 0;
        for(int i = 0; i < quad.length; i++) {
            // A colors array with two or more entries is used as given, so it needs an entry for
            // each quad or this lookup throws ArrayIndexOutOfBoundsException.
            addQuad(quad[i], colors[i].toFloatBits(), vertices);
        }

        // Only the idx floats actually written are uploaded.
        verticesData.setVertices(vertices, 0, idx);
    }

    private void initIndices(short[] indices) {
        short j = 0;
        // Uses the same two-triangle pattern per quad, (j, j+1, j+2) and (j+2, j+3, j); the third
        // quad gives 8, 9, 10, 10, 11, 8.
        for(int i = 0; i < indices.length; i += 6, j += 4) {
            indices[i + 0] = (short) (j + 0);
            indices[i + 1] = (short) (j + 1);
            indices[i + 2] = (short) (j + 2);
            indices[i + 3] = (short) (j + 2);
            indices[i + 4] = (short) (j + 3);
            indices[i + 5] = (short) (j + 0);
        }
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
    public void release() {
    }

    @Override
    public void draw(GL10 gl, Timer t, CameraBase c) {
        GL11 gl11 = (GL11)gl;
        gl.glBlendFunc(mBlendSrcFunc, mBlendDstFunc);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName);
        verticesData.bind(gl);
        indicesData.bind(gl11);
        // idx 240 is ten quads, so 60 indices.
        final int numIndices = (idx / QUAD_SIZE) * 6;
        // The buffer's position and limit are narrowed to the used indices for glDrawElements and
        // then restored, so other code reading the buffer sees it unchanged.
        final ShortBuffer buffer = indicesData.getBuffer();
        final int oldPosition = buffer.position();
        final int oldLimit = buffer.limit();
        buffer.position(0);
        buffer.limit(numIndices);
        gl.glDrawElements(GL11.GL_TRIANGLES, numIndices, GL11.GL_UNSIGNED_SHORT, buffer);
        buffer.position(oldPosition);
        buffer.limit(oldLimit);
        verticesData.unbind(gl);
        indicesData.unbind(gl11);
    }

    /**
     * Writes one quad at the current idx and advances idx by 24, giving corners the texture
     * coordinates c0 (u1, v1), c1 (u1, v2), c2 (u2, v2) and c3 (u2, v1). The array must have room
     * for 24 more floats; init sizes it from the quad count.
     */
    private void addQuad(Quad q, float u1, float v1, float u2, float v2, float color, float[] vertices) {
        float x0 = q.c0.x;
        float y0 = q.c0.y;
        float z0 = q.c0.z;
        float x1 = q.c1.x;
        float y1 = q.c1.y;
        float z1 = q.c1.z;
        float x2 = q.c2.x;
        float y2 = q.c2.y;
        float z2 = q.c2.z;
        float x3 = q.c3.x;
        float y3 = q.c3.y;
        float z3 = q.c3.z;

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
    private void addQuad(Quad q, float color, float[] vertices) {
        // Maps the whole texture, with u1 = 0, v1 = 1, u2 = 1 and v2 = 0.
        addQuad(q, 0, 1, 1, 0, color, vertices);
    }
}
