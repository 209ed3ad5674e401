// Host stand-in for the device's GL (test class path only), see the class comment.
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

/**
 * Host stand-in (test class path only) for the device's GLImpl, whose natives can't run on the
 * host. EGL10's constants build one; the contexts of the EGLImpl stand-in hand out the GL that
 * the code draws with.
 */
public class GLImpl implements GL {}
