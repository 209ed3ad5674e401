/*
 * Builds a mesh from two copies of one quad and draws it through a GL proxy. The proxy records the
 * float at each colour pointer's position and each glDrawElements index count. The test then
 * checks for a single draw in white.
 */
package com.solrinia.graphics;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.Color;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.junit.Test;

public class QuadStaticMeshTest {
	@Test
	public void quadsWithNoColoursGivenDrawWhite() {
		List<Float> colours = new ArrayList<>();
		List<Integer> indexCounts = new ArrayList<>();
		// The proxy implements both GL10 and GL11, and every call returns null.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL11.class.getClassLoader(),
				new Class<?>[] {GL10.class, GL11.class}, (proxy, method, args) -> {
					if (method.getName().equals("glColorPointer")) {
						ByteBuffer vertices = (ByteBuffer) args[3];
						colours.add(vertices.getFloat(vertices.position()));
					} else if (method.getName().equals("glDrawElements")) {
						indexCounts.add((Integer) args[1]);
					}
					return null;
				});
		Quad quad = new Quad(0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0);
		QuadStaticMesh mesh = new QuadStaticMesh(gl, new Quad[] {quad, quad}, 0, 0,
				GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		mesh.draw(gl, null, null);
		// Two quads of six indices each go into one draw: 2 × 6 = 12.
		assertEquals(List.of(12), indexCounts);
		// A single colour pointer is set, and it carries white's packed float bits.
		assertEquals(List.of(Color.WHITE.toFloatBits()), colours);
	}
}
