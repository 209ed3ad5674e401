/*
 * Builds a vertex array with position, packed colour and texture attributes, writes one six-float
 * vertex, and checks the pointer calls bind makes and the bytes it wrote.
 */
package com.solrinia.graphics;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;

import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;

public class VertexArrayTest {
	@Test
	public void positionPackedColourAndTextureInterleaveInTheTwentyFourBytesQuadBatchWrites() {
		VertexArray array = new VertexArray(4, new VertexAttribute(Usage.Position, 3, "pos"),
				new VertexAttribute(Usage.ColorPacked, 4, "col"),
				new VertexAttribute(Usage.TextureCoordinates, 2, "tex"));
		// One vertex: three position floats, one float holding the packed colour's bits, and two
		// texture coordinates.
		float[] vertex = {1, 2, 3, Color.RED.toFloatBits(), 0.25f, 0.75f};
		array.setVertices(vertex, 0, QuadBatch.VERTEX_SIZE);
		List<String> pointers = new ArrayList<>();
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> {
					if (method.getName().endsWith("Pointer")) {
						Buffer buffer = (Buffer) args[args.length - 1];
						// Records the name, every argument but the buffer, and the buffer's
						// position, which is the attribute's byte offset.
						pointers.add(method.getName() + Arrays.toString(Arrays.copyOf(args, args.length - 1))
								+ " at " + buffer.position());
					}
					return null;
				});
		array.bind(gl);
		// Stride 24 is six floats of 4 bytes each. Position starts at 0, colour at 3 × 4 = 12, and
		// texture coordinates at 12 + 4 = 16, since the packed colour's four unsigned bytes fill
		// one float.
		assertEquals(Arrays.asList(
				"glVertexPointer[3, " + GL10.GL_FLOAT + ", 24] at 0",
				"glColorPointer[4, " + GL10.GL_UNSIGNED_BYTE + ", 24] at 12",
				"glTexCoordPointer[2, " + GL10.GL_FLOAT + ", 24] at 16"), pointers);
		// One vertex sets the limit at 24 bytes; z = 3 sits at byte 8 and the second texture
		// coordinate, 0.75, at byte 20.
		assertEquals(24, array.byteBuffer.limit());
		assertEquals(3, array.byteBuffer.getFloat(8), 0);
		assertEquals(0.75f, array.byteBuffer.getFloat(20), 0);
	}
}
