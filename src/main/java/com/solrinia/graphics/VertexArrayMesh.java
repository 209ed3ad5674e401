/*
 * Pairs a vertex array with an index buffer object and draws indexed primitives from them.
 * Vertices and indices are set separately beforehand, then render binds both, draws, and unbinds
 * both.
 */
package com.solrinia.graphics;

import com.badlogic.gdx.graphics.VertexAttribute;

import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class VertexArrayMesh {
	final VertexArray verticesData;
	final IndexBufferObject indicesData;
	final int maxVertices;
	final int maxIndices;
	GL11 gl11;

	public VertexArrayMesh(int maxVertices, int maxIndices, VertexAttribute... attributes) {
		this.maxVertices = maxVertices;
		this.maxIndices = maxIndices;
		indicesData = new IndexBufferObject(maxIndices);
		verticesData = new VertexArray(maxVertices, attributes);
	}

	public void setIndices(GL10 gl, short[] indices, int offset, int count) {
		indicesData.setIndices((GL11) gl, indices, offset, count);
	}

	public void setVertices(float[] vertices, int offset, int count) {
		verticesData.setVertices(vertices, offset, count);
	}

	public void render(GL10 gl, int primitiveType, int offset, int count) {
		// The passed GL must also implement GL11, since the index buffer calls take that type.
		gl11 = (GL11) gl;
		verticesData.bind(gl);
		indicesData.bind(gl11);
		ShortBuffer buffer = indicesData.getBuffer();
		int oldPosition = buffer.position();
		int oldLimit = buffer.limit();
		// Drawing reads count indices from the start of the buffer; the old position and limit are
		// put back afterwards so later use sees the buffer unchanged.
		buffer.position(0);
		buffer.limit(count);
		gl.glDrawElements(primitiveType, count, GL10.GL_UNSIGNED_SHORT, buffer);
		buffer.position(oldPosition);
		buffer.limit(oldLimit);
		verticesData.unbind(gl);
		indicesData.unbind(gl11);
	}
}
