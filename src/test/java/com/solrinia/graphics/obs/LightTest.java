/*
 * Checks that refresh sends a translated light position through glLightfv.
 */
package com.solrinia.graphics.obs;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.Color;
import com.solrinia.graphics.Vector3;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;

public class LightTest {
	@Test
	public void refreshSendsThePositionAfterATranslate() {
		float[] sent = new float[4];
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] {GL10.class}, (proxy, method, args) -> {
					// Reads a duplicate so the buffer's own position stays untouched.
					if (method.getName().equals("glLightfv") && (Integer) args[1] == GL10.GL_POSITION) {
						((FloatBuffer) args[2]).duplicate().get(sent);
					}
					return null;
				});
		Light light = new Light(gl, new Vector3(1, 2, 3), Color.WHITE);
		light.translate(10, 0, -1);
		light.refresh(gl);
		// (1, 2, 3) moved by (10, 0, -1) is (11, 2, 2); the fourth component 1 makes it a
		// positional light.
		assertEquals("[11.0, 2.0, 2.0, 1.0]", Arrays.toString(sent));
	}
}
