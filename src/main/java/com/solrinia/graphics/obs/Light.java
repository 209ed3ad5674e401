/*
 * Configures OpenGL ES fixed-function light 0 as a positional light. A black global ambient, a
 * diffuse color, attenuation factors and two-sided lighting are set up in init. The light's
 * position is kept in a Vector3 taken from the caller without copying, and rotate and translate
 * act on it. Those changes reach GL only when refresh re-submits the position buffer.
 */
package com.solrinia.graphics.obs;

import com.badlogic.gdx.graphics.Color;
import com.solrinia.graphics.Vector3;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class Light {
	private FloatBuffer lightAmbientBuffer;		// ambient light
	private FloatBuffer lightDiffuseBuffer;		// diffuse light
	private FloatBuffer lightPositionBuffer;	// position of light
	/**
	 * A black global ambient, so unlit faces receive no ambient term.
	 */
	private float[] lightAmbient = {0.0f, 0.0f, 0.0f, 1.0f};       // Ambient Light Values
	private float[] lightDiffuse = new float[4];       		// Diffuse Light Values
	private Vector3 mWorldPos;					// World position of the light source
	
	public Light(GL10 gl, Vector3 lightPosition, Color diffuse) {
		mWorldPos = lightPosition;
		init(gl, diffuse);
	}
	
	public void updateSettings(GL10 gl, Color diffuseColor) {
		setDiffuseColor(gl, diffuseColor);
	}
	
	/**
	 * Only x, y and z are rewritten, and w stays 1. GL transforms GL_POSITION by the current
	 * modelview, so calling order relative to camera setup matters.
	 */
	public void refresh(GL10 gl) {
		lightPositionBuffer.put(0, mWorldPos.x).put(1, mWorldPos.y).put(2, mWorldPos.z);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, lightPositionBuffer);
	}

	public void rotate(float xang, float yang, float zang) {
		mWorldPos.rotateX(xang).rotateY(yang).rotateZ(zang);
	}
	
	public void translate(float x, float y, float z) {
		mWorldPos.plus(new Vector3(x, y, z));
	}
	
	/**
	 * Alpha is forced to 1, and a new direct buffer is allocated on each call.
	 */
	private void setDiffuseColor(GL10 gl, Color color) {
		lightDiffuse[0] = color.r;
		lightDiffuse[1] = color.g;
		lightDiffuse[2] = color.b;
		lightDiffuse[3] = 1.0f;
		
		// Bufferize diffuse light values
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(lightDiffuse.length * 4); // 4 = num of bytes in a float
		byteBuf.order(ByteOrder.nativeOrder());
		lightDiffuseBuffer = byteBuf.asFloatBuffer();
		lightDiffuseBuffer.put(lightDiffuse);
		((Buffer) lightDiffuseBuffer).position(0);
		
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, lightDiffuseBuffer);
	}

	public void init(GL10 gl, Color diffuse) {
		// Bufferize ambient light values
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(lightAmbient.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		lightAmbientBuffer = byteBuf.asFloatBuffer();
		lightAmbientBuffer.put(lightAmbient);
		((Buffer) lightAmbientBuffer).position(0);

		lightDiffuse[0] = diffuse.r;
		lightDiffuse[1] = diffuse.g;
		lightDiffuse[2] = diffuse.b;
		lightDiffuse[3] = 1.0f;
		
		// Bufferize diffuse light values
		byteBuf = ByteBuffer.allocateDirect(lightDiffuse.length * 4); // 4 = num of bytes in a float
		byteBuf.order(ByteOrder.nativeOrder());
		lightDiffuseBuffer = byteBuf.asFloatBuffer();
		lightDiffuseBuffer.put(lightDiffuse);
		((Buffer) lightDiffuseBuffer).position(0);
		
		// Bufferize position values
		byteBuf = ByteBuffer.allocateDirect(16);
		byteBuf.order(ByteOrder.nativeOrder());
		lightPositionBuffer = byteBuf.asFloatBuffer();
		float[] lightPosition = { mWorldPos.x, mWorldPos.y, mWorldPos.z, 1 };
		lightPositionBuffer.put(lightPosition);
		((Buffer) lightPositionBuffer).position(0);
		
		float[] spotDir = { 0, 0, -1 };
		byteBuf = ByteBuffer.allocateDirect(12);
		byteBuf.order(ByteOrder.nativeOrder());
		FloatBuffer spotDirBuffer = byteBuf.asFloatBuffer();
		spotDirBuffer.put(spotDir);
		((Buffer) spotDirBuffer).position(0);
		
		// Init
		gl.glLightModelfv(GL10.GL_LIGHT_MODEL_AMBIENT, lightAmbientBuffer);		// Setup The Ambient Light
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, lightDiffuseBuffer);		// Setup The Diffuse Light
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, lightPositionBuffer);	// Position The Light
		// Attenuation is 1/(0.01 + 0.06d + 0.01d²); at distance 10 that is 1/1.61, about 0.62.
		gl.glLightf(GL10.GL_LIGHT0, GL10.GL_CONSTANT_ATTENUATION, .01f);
		gl.glLightf(GL10.GL_LIGHT0, GL10.GL_LINEAR_ATTENUATION, .06f);
		gl.glLightf(GL10.GL_LIGHT0, GL10.GL_QUADRATIC_ATTENUATION, .01f);
		gl.glEnable(GL10.GL_LIGHT0);					
		// Back faces are lit with reversed normals, so open meshes shade on both sides.
		gl.glLightModelf(GL10.GL_LIGHT_MODEL_TWO_SIDE, 1.0f); 
	}
}
