package com.solrinia.graphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * Indices in a direct, native-order buffer that glDrawElements reads client-side, so no element
 * array buffer may be bound while they draw.
 */
public final class IndexBufferObject {
	private final ShortBuffer buffer;

	public IndexBufferObject(final int maxIndices) {
		final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(maxIndices * 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		buffer = byteBuffer.asShortBuffer();
		buffer.flip();
	}

	public void setIndices(final GL11 gl, final short[] indices, final int offset, final int count) {
		buffer.clear();
		buffer.put(indices, offset, count);
		buffer.flip();
	}

	public ShortBuffer getBuffer() {
		return buffer;
	}

	public void bind(final GL11 gl) {
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
	}

	/**
	 * Nothing was bound, so there is nothing to undo.
	 */
	public void unbind(final GL11 gl) {}
}
