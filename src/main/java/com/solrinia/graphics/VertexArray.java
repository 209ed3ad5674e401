/*
 * Keeps interleaved vertex data in a native-order direct buffer and points the fixed-function GL
 * client arrays at it. setVertices fills the buffer, bind enables an array for each attribute at
 * its byte offset with the vertex size as stride, and unbind disables them again. bind relies on
 * setVertices having run, because the float limit it sets is what bind turns into the byte limit.
 */
package com.solrinia.graphics;

import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class VertexArray {
	private int textureUnit = 0;
	private int numAttributes = 0;
	private int colorType = GL10.GL_FLOAT;
	final VertexAttributes attributes;
	final ByteBuffer byteBuffer;
	final FloatBuffer buffer;

	public VertexArray(int numVertices, VertexAttribute... attributes) {
		this(numVertices, new VertexAttributes(attributes));
	}

	public VertexArray(int numVertices, VertexAttributes attributes) {
		this.attributes = attributes;
		// Capacity is vertex size in bytes times vertex count; flipping both views right after
		// sets their limits to 0, so nothing is readable until setVertices sets one.
		byteBuffer = ByteBuffer.allocateDirect(this.attributes.vertexSize * numVertices);
		byteBuffer.order(ByteOrder.nativeOrder());
		buffer = byteBuffer.asFloatBuffer();
		buffer.flip();
		byteBuffer.flip();
	}

	public void setVertices(float[] vertices, int offset, int count) {
		FloatBufferUtil.copy(vertices, byteBuffer, count, offset);
		buffer.position(0);
		// count is in floats, and this limit is what bind later converts to bytes.
		buffer.limit(count);
	}

	public void bind(GL10 gl) {
		textureUnit = 0;
		numAttributes = attributes.size();
		// Float limit times 4 gives the byte limit; 24 floats gives 96 bytes.
		byteBuffer.limit(buffer.limit() * 4);

		for (int i = 0; i < numAttributes; i++) {
			VertexAttribute attribute = attributes.get(i);
			// Usage codes: position, unpacked (float) color, packed color, normal and texture
			// coordinates. Any other usage is skipped.
			switch (attribute.usage) {
			case Usage.Position:
				byteBuffer.position(attribute.offset);
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glVertexPointer(attribute.numComponents, GL10.GL_FLOAT, attributes.vertexSize, byteBuffer);
				break;
			case Usage.Normal:
				byteBuffer.position(attribute.offset);
				gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
				gl.glNormalPointer(GL10.GL_FLOAT, attributes.vertexSize, byteBuffer);
				break;
			case Usage.ColorUnpacked:
			case Usage.ColorPacked:
				// Packed colors are read as unsigned bytes, unpacked ones as floats.
				colorType = (attribute.usage == Usage.ColorPacked ? GL10.GL_UNSIGNED_BYTE : GL10.GL_FLOAT);
				byteBuffer.position(attribute.offset);
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
				gl.glColorPointer(attribute.numComponents, colorType, attributes.vertexSize, byteBuffer);
				break;
			case Usage.TextureCoordinates:
				gl.glClientActiveTexture(GL10.GL_TEXTURE0 + textureUnit);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				byteBuffer.position(attribute.offset);
				gl.glTexCoordPointer(attribute.numComponents, GL10.GL_FLOAT, attributes.vertexSize, byteBuffer);
				// Each further texture-coordinate attribute goes to the next texture unit: the
				// first to unit 0, the second to unit 1.
				textureUnit++;
				break;
			}
		}
	}

	public void unbind(GL10 gl) {
		textureUnit = 0;
		numAttributes = attributes.size();

		for (int i = 0; i < numAttributes; i++) {
			VertexAttribute attribute = attributes.get(i);
			switch (attribute.usage) {
			case Usage.Position:
				// The vertex array stays enabled; only the other arrays are disabled.
				break;
			case Usage.Normal:
				gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
				break;
			case Usage.ColorUnpacked:
			case Usage.ColorPacked:
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
				break;
			case Usage.TextureCoordinates:
				gl.glClientActiveTexture(GL10.GL_TEXTURE0 + textureUnit);
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				textureUnit++;
				break;
			}
		}
		
		byteBuffer.position(0);
	}
}
