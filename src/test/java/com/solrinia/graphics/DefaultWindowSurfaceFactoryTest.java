/*
 * Checks that making a window surface returns null within five seconds, rather than blocking, when
 * every EGL call on the proxy returns null.
 */
package com.solrinia.graphics;

import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL10;

import org.junit.Test;

public class DefaultWindowSurfaceFactoryTest {
	@Test(timeout = 5000)
	public void aWindowThatNeverGetsASurfaceGivesNullInsteadOfBlocking() {
		EGL10 egl = (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(),
				new Class<?>[] {EGL10.class}, (proxy, method, args) -> null);
		assertNull(new DefaultWindowSurfaceFactory().createWindowSurface(egl, null, null, null));
	}
}
