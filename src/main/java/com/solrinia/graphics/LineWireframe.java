/*
 * Loads vertices from a text asset and draws them as GL_LINES, so each consecutive pair of
 * vertices forms one segment. When pos is set, it draws one copy per entry, each translated and
 * optionally rotated; otherwise it draws one untransformed copy. All lines share one color and are
 * blended additively. Textures and settings are not used, so those methods are empty.
 */
package com.solrinia.graphics;

import android.content.Context;

import com.badlogic.gdx.graphics.Color;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public final class LineWireframe implements GLObject {
	public Vector3[] pos;
	public Vector3[] rot;
	
	public FloatBuffer vertexBuffer;
	public FloatBuffer ambAndDiffBuffer;
	/**
	 * Defaults to opaque white; the Color constructor keeps the caller's object, so later changes
	 * to it recolor the wireframe, while the four-argument constructor copies it with set.
	 */
	private Color color = new Color(1.0f, 1.0f, 1.0f, 1.0f);
	
	private int mElements;
	
	
	public LineWireframe(Context context, String vertexFilename) {
		loadModel(context, vertexFilename);
	}
	
	public LineWireframe(Context context, String vertexFilename, Vector3[] position, Color c) {
		this.pos = position;
		this.color = c;
		loadModel(context, vertexFilename);
	}
	
	/**
	 * rot is indexed in step with pos in draw, so it must have at least as many entries.
	 */
	public LineWireframe(Context context, String vertexFilename, Vector3[] position, Vector3[] rotation) {
		this.pos = position;
		this.rot = rotation;
		loadModel(context, vertexFilename);
	}
	
	public LineWireframe(Context context, String vertexFilename, Vector3[] position, Vector3[] rotation, Color c) {
		this.pos = position;
		this.rot = rotation;
		this.color.set(c);
		loadModel(context, vertexFilename);
	}
	
	@Override
	public void release() {
		vertexBuffer = null;
	}
	
	// Reads the "v x y z" lines of an asset file into the vertex buffer
	private void loadModel(Context cx, String filename) {
		
		// Splits each line on single spaces and keeps the three tokens after a leading "v" (in any
		// case). An I/O failure is only logged, leaving vertexBuffer unset and mElements at 0.
		try (BufferedReader input = new BufferedReader(new InputStreamReader(cx.getAssets().open(filename)), 1024)) {
			ArrayList<Float> vList = new ArrayList<Float>();
			
			String line;
			while ((line = input.readLine()) != null) {
				String[] lineElements = line.split(" ");
				if (lineElements[0].equalsIgnoreCase("v")) {
					for (int i = 1; i < 4; i++) {
						vList.add(Float.parseFloat(lineElements[i]));
					}
				}
			}
			
			// For example, four "v" lines give 12 floats, so 4 vertices and 2 line segments.
			mElements = vList.size()/3;

			
			ByteBuffer byteBuff = ByteBuffer.allocateDirect(vList.size() * 4);
			byteBuff.order(ByteOrder.nativeOrder());
			vertexBuffer = byteBuff.asFloatBuffer();
			for (int j = 0; j < vList.size(); j++) {
				vertexBuffer.put(vList.get(j));
			}
			vertexBuffer.position(0);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	
	/**
	 * Empty hook, called inside the pushed matrix before any instance transform.
	 */
	public void move(GL10 gl, long millis) {
	}

	@Override
	public void draw(GL10 gl, Timer timer, CameraBase cam) {
		gl.glLineWidth(5.0f);
		// Additive blending, so overlapping lines brighten rather than cover each other.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
		
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glPushMatrix();
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		move(gl, timer.elapsedTimeMillis);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glColor4f(color.r, color.g, color.b, color.a);
		if (pos != null) {
			for (int i = 0; i < pos.length; i++) {
				// Push and pop around each instance keep one copy's translation and rotation
				// (degrees, in X, Y, Z order) from adding to the next.
				gl.glPushMatrix();
				gl.glTranslatef(pos[i].x, pos[i].y, pos[i].z);
				if (rot != null) {
					gl.glRotatef(rot[i].x, 1.0f, 0.0f, 0.0f);
					gl.glRotatef(rot[i].y, 0.0f, 1.0f, 0.0f);
					gl.glRotatef(rot[i].z, 0.0f, 0.0f, 1.0f);
				}
				gl.glDrawArrays(GL10.GL_LINES, 0, mElements);
				gl.glPopMatrix();
			}
		} else {
			gl.glDrawArrays(GL10.GL_LINES, 0, mElements);
		}
		
		gl.glPopMatrix();
	}

	@Override
	public void updateSettings() {
	}
	@Override
	public void addTextureToLib(TextureLibrary textureLibrary) {
	}
	@Override
	public void setTextureName(TextureLibrary textureLibrary) {
	}
}
