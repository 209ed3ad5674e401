/*
 * Draws a frame-rate counter as a row of textured quads in screen pixels, picking each glyph from
 * a texture strip of 14 cells. updateFPS rewrites the number, updateViewSize sets the orthographic
 * extent, and setTextureName must run after addTextureToLib has registered the resource. draw
 * saves and restores both the projection and modelview matrices, so the scene's camera setup
 * survives it.
 */
package com.solrinia.graphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.text.DecimalFormat;

import javax.microedition.khronos.opengles.GL10;

public final class FPSOverlay implements GLObject {
	private static final float DRAW_W = 14.0f;
	private static final float DRAW_H = 30.0f;
	
	/**
	 * One 14 by 30 pixel quad in triangle-strip order, reused for every glyph by translating
	 * between draws.
	 */
	private float[] vertices = { 0.0f, 0.0f, 1.0f,
								DRAW_W, 0.0f, 1.0f,
								0.0f, DRAW_H, 1.0f,
								DRAW_W, DRAW_H, 1.0f };
	/**
	 * The v values always span the full height; updateTexCoord rewrites only the u values for each
	 * glyph.
	 */
	private float[] textureUV = { 0.0f, 0.0f,
								1.0f, 0.0f,
								0.0f, 1.0f,
								1.0f, 1.0f };
	
	public static final int FILTER = Texture.LINEAR;
	
	
	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;
	private DecimalFormat mDecimalFormat;
	private StringBuilder stringBuilder;
	private String fpsString;
	private static final char ZERO = '0';
	private static final char SPACE = ' ';
	private static final String FPS = "fps";
	
	private float viewWidth;
	private float viewHeight;
	
	public int resource;
	public int textureName;
	
	// Width of one glyph in the texture (14 glyphs side by side)
	public static final float CHAR_SIZE = 0.071428575f;
	
	
	public FPSOverlay(int texRes){
		resource = texRes;
		
		// Pads to three digits and always adds a decimal separator, so fps below 1000 format to
		// four characters.
		mDecimalFormat = new DecimalFormat("000.");
		stringBuilder = new StringBuilder();
		stringBuilder.append("    ").append(FPS);
		updateFPS(0);
		
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
	    vertexBuffer = byteBuf.asFloatBuffer();
	    vertexBuffer.put(vertices);
	    vertexBuffer.position(0);
	    
	    byteBuf = ByteBuffer.allocateDirect(textureUV.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
	    textureBuffer = byteBuf.asFloatBuffer();
	    textureBuffer.put(textureUV);
	    textureBuffer.position(0);
	}
	
	
	public void updateViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}
	
	@Override
	public void release() {
		vertexBuffer = null;
		textureBuffer = null;
	}
	
	@Override
	public void addTextureToLib(TextureLibrary textureLibrary) {
		textureLibrary.addTexture(resource, FILTER);
	}
	
	@Override
	public void setTextureName(TextureLibrary textureLibrary) {
		textureName = textureLibrary.getTextureName(resource, FILTER);
	}
	
	public void updateFPS(int fps) {
	    // Replaces the four leading characters; for example 60 gives "060" plus the locale's
	    // separator, followed by "fps".
	    stringBuilder.replace(0, 4, mDecimalFormat.format(fps));
	    fpsString = stringBuilder.toString();
	}
	
	/**
	 * Cell index times 1/14: digits use cells 0 to 9, f, p and s use 11 to 13, and any other
	 * character, including the space and the decimal separator, uses cell 10.
	 */
	public float getTexPos(char c) {
		float pos;
		switch (c) { 
        case ZERO: pos = 0.0f;
            break;
        case '1': pos = CHAR_SIZE;
            break;
        case '2': pos = 2 * CHAR_SIZE;
            break;
        case '3': pos = 3 * CHAR_SIZE;
            break;
        case '4': pos = 4 * CHAR_SIZE;
            break;
        case '5': pos = 5 * CHAR_SIZE;
            break;
        case '6': pos = 6 * CHAR_SIZE;
            break;
        case '7': pos = 7 * CHAR_SIZE;
            break;
        case '8': pos = 8 * CHAR_SIZE;
            break;
        case '9': pos = 9 * CHAR_SIZE;
            break;
        case 'p': pos = 12 * CHAR_SIZE;
        	break;
        case 's': pos = 13 * CHAR_SIZE;
        	break;
        case 'f': pos = 11 * CHAR_SIZE;
        	break;
        default:
        	pos = 10 * CHAR_SIZE;
        	break;
		}
		return pos;
	}
	
	/**
	 * Indices 0 and 4 are the u values of the left vertices and 2 and 6 those of the right. The
	 * buffer holds only the latest glyph, so each glyph must be drawn before the next call.
	 */
	public void updateTexCoord(char c) {
		float pos = getTexPos(c);
		textureUV[ 0 ] = pos;
		textureUV[ 2 ] = pos+CHAR_SIZE;
		textureUV[ 4 ] = pos;
		textureUV[ 6 ] = pos+CHAR_SIZE;
		
		FloatBufferUtil.copy(textureUV, textureBuffer, textureUV.length, 0);
		textureBuffer.position(0);
	}
	
	@Override
	public void updateSettings() {
	}
	
	@Override
	public void draw(GL10 gl, Timer t, CameraBase cam) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName);
		// Goes through Light's cached state so the GL call is skipped when lighting is already
		// off.
		Light.disable(gl);
		
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,
		        GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		gl.glColor4f(1.0f, 1.0f, 0.0f, 1.0f);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
	    gl.glLoadIdentity();
	    gl.glOrthof(0, viewWidth, 0, viewHeight, -1 , 1);
	    
	    gl.glMatrixMode(GL10.GL_MODELVIEW);
	    gl.glPushMatrix();
	    gl.glLoadIdentity();
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		// The loop translates before each draw, so the first glyph starts at x = 19, not 5.
		gl.glTranslatef(5.0f, 75.0f, 0.0f);
		for (int i = 0; i < fpsString.length(); i++) {
			// Blank out leading zeros
			if (fpsString.charAt(0) == ZERO) {
				// Blanks the first character if it is a zero, and the second only when both are
				// zeros: "007" shows two blanks then 7, while "100" keeps its zeros.
				if (i == 0 || (i == 1 && fpsString.charAt(1) == ZERO)) {
					updateTexCoord(SPACE);
				} else
					updateTexCoord(fpsString.charAt(i));
			} else
				updateTexCoord(fpsString.charAt(i));
			gl.glTranslatef(DRAW_W, 0.0f, 0.0f);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
		}
		
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
	}
}
