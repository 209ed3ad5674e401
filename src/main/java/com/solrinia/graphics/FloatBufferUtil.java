package com.solrinia.graphics;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public final class FloatBufferUtil {
	/**
	 * Copies count floats from src[offset] to the start of dst, a FloatBuffer or a native-order
	 * ByteBuffer, and leaves dst at position 0 with its limit at the end of the copy.
	 */
	public static void copy(final float[] src, final Buffer dst, final int count, final int offset) {
		dst.clear();
		if (dst instanceof ByteBuffer) {
			((ByteBuffer) dst).asFloatBuffer().put(src, offset, count);
			dst.limit(count * 4);
		} else {
			((FloatBuffer) dst).put(src, offset, count);
			dst.flip();
		}
	}
}
