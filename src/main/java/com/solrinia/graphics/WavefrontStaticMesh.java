/*
 * Loads a Wavefront OBJ model from the app's assets into an indexed, interleaved vertex array and
 * draws it, optionally once per entry in pos with per-copy translation and rotation. The
 * constructor runs loadModel first, because the parsed hasTexture and hasNormals flags decide
 * which vertex attributes the mesh gets. When a color listener is given, draw recomputes the
 * packed color slot of every vertex before each copy is rendered and re-uploads the whole array.
 * The texture hooks only act when the file held "vt" lines.
 */
package com.solrinia.graphics;

import android.content.Context;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class WavefrontStaticMesh implements GLObject {
	public int resource = -1;
	public int filter = -1;
	public int textureName;
	/**
	 * Set only when a listener is supplied; it adds one packed-color float to each vertex and
	 * makes draw recolor and re-upload vertices every time.
	 */
	boolean perVertexColor = false;
	boolean hasTexture = false;
	boolean hasNormals = false;
	private VertexArrayMesh mesh;
	/**
	 * Write cursor into vertices, used by loadModel while filling the interleaved array.
	 */
	private int idx = 0;
	/**
	 * Floats per interleaved vertex; recomputed in loadModel from the enabled attributes.
	 */
	private int vertexSize = 3;
	private int numVertices = 0;
	private int count = 0;
	float dynamicStartingColor = Color.WHITE.toFloatBits();
	Color staticColor = Color.WHITE;
	private int blendSrcFunc = GL10.GL_SRC_ALPHA;
	private int blendDstFunc = GL10.GL_ONE_MINUS_SRC_ALPHA;
	Vector3 position = new Vector3();
	Vector3 normal = new Vector3();
	/**
	 * Scratch state reused by updateVertexColors to avoid allocating per vertex.
	 */
	int vertexCursor = 0;
	int vertexBase = 0;
	/**
	 * Interleaved per vertex as x, y, z, then packed color if perVertexColor, then nx, ny, nz if
	 * hasNormals, then s, t if hasTexture.
	 */
	protected float[] vertices;
	OnGetVertexToColorListener colorChangeListener;
	/**
	 * Parallel per-copy arrays: pos[i] places copy i, and rot[i] and angle[i] (degrees) rotate it;
	 * angle must be at least as long as pos whenever rot is set.
	 */
	public Vector3[] pos;
	public Vector3[] rot;
	public float[] angle;	

	/**
	 * Supplies a color for one vertex from its position (placed for the current copy) and its
	 * model-space normal.
	 */
	public static interface OnGetVertexToColorListener {
		public Color onGetVertexToColor(Vector3 pos, Vector3 normal);
	}

	public WavefrontStaticMesh(GL10 gl, Context context, String objName, int resource, int filter, OnGetVertexToColorListener listener, Vector3[] pos, Vector3[] rot, float[] angle){
		this.resource = resource;
		this.filter = filter;
		if (listener != null) {
			perVertexColor = true;	
			colorChangeListener = listener;
		}
		this.pos = pos;
		this.rot = rot;
		this.angle = angle;

		// Placeholder indices that stay in use only when loadModel throws; read errors are
		// printed, not rethrown.
		short[] indices = {0, 1, 2, 3};
		try {
			indices = loadModel(context, objName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Position is always present; each enabled feature adds one attribute.
		int vertexAttr = 1;
		if (perVertexColor) vertexAttr += 1;
		if (hasTexture) vertexAttr += 1;
		if (hasNormals) vertexAttr += 1;
		VertexAttribute[] attr = new VertexAttribute[vertexAttr];

		// This order must match the interleaving written by loadModel, or attributes would read
		// the wrong floats.
		int idx = 0;
		attr[idx++] = new VertexAttribute(Usage.Position, 3, "pos");
		if (perVertexColor) attr[idx++] = new VertexAttribute(Usage.ColorPacked, 4, "col");
		if (hasNormals) attr[idx++] = new VertexAttribute(Usage.Normal, 3, "nor");
		if (hasTexture) attr[idx++] = new VertexAttribute(Usage.TextureCoordinates, 2, "tex");

		mesh = new VertexArrayMesh(numVertices, indices.length, attr);
		count = indices.length;
		mesh.setIndices(gl, indices, 0, count);
		// Per-vertex colors are uploaded on every draw instead
		if (!perVertexColor) mesh.setVertices(vertices, 0, vertices.length);	
	}

	public void setBlendFunc(int src, int dst) {
		blendSrcFunc = src;
		blendDstFunc = dst;
	}

	public void setColor(Color color) {
		staticColor = color;
	}

	/**
	 * Parses "v", "vn", "vt" and "f" lines, expands faces into triangles, and merges identical
	 * position/normal/texcoord combinations into one vertex each.
	 */
	private short[] loadModel(Context context, String objName) throws FileNotFoundException, IOException {
		ArrayList<Float> vList = new ArrayList<Float>();
		ArrayList<Float> tList = new ArrayList<Float>();
		ArrayList<Float> nList = new ArrayList<Float>();
		ArrayList<IndexPoint> iList = new ArrayList<IndexPoint>();

		try (BufferedReader input =
			new BufferedReader(new InputStreamReader(context.getAssets().open(objName)), 1024)) {
			String line = "";
			String[] lineElements;
			while ((line = input.readLine()) != null) {
				// Tokens must be separated by single spaces; a doubled space yields an empty token
				// that parseFloat rejects.
				lineElements = line.split(" ");
				if (lineElements[0].equalsIgnoreCase("v")) {
					for (int i = 1; i < 4; i++)
						vList.add(Float.parseFloat(lineElements[i]));
				} else if (lineElements[0].equalsIgnoreCase("vn")) {
					hasNormals = true;
					for (int i = 1; i < 4; i++) 
						nList.add(Float.parseFloat(lineElements[i]));
				} else if (lineElements[0].equalsIgnoreCase("vt")) {
					hasTexture = true;
					for (int i = 1; i < 3; i++)
						tList.add(Float.parseFloat(lineElements[i]));
				} else if (lineElements[0].equalsIgnoreCase("f")) {
					String[] parts = null;
					IndexPoint p[] = new IndexPoint[lineElements.length - 1];
					for (int i = 1; i < lineElements.length; i++) {
						parts = lineElements[i].split("/");
						// OBJ indices are 1-based. The texture and normal parts are read only if
						// "vt" or "vn" lines came earlier in the file, otherwise index 0 is kept.
						int vertexIndex = Integer.parseInt(parts[0]) - 1;
						int textureIndex = 0, normalIndex = 0;
						if (hasTexture) textureIndex = Integer.parseInt(parts[1]) - 1;
						if (hasNormals) normalIndex = Integer.parseInt(parts[2]) - 1;
						p[i - 1] = new IndexPoint(vertexIndex, textureIndex, normalIndex);
					}
					// Triangles are kept as is, and quads are split as 0,1,2 plus 0,2,3. A face
					// with more than four points uses only its first three, and fewer than three
					// throws.
					for (int i = 0; i < 3; i++) iList.add(p[i]);
					if (p.length == 4) {
						iList.add(p[0]);
						iList.add(p[2]);
						iList.add(p[3]);
					}
				}
			}
		}

		ArrayList<Vertex> combinedList = new ArrayList<Vertex>();
		// Indices are shorts, so the merged vertex count must stay within short range.
		short[] indices = new short[iList.size()];

		for (int i = 0; i < indices.length; i++) {
			Vertex v = new Vertex(vList.get(iList.get(i).vertexIndex * 3),
					vList.get(iList.get(i).vertexIndex * 3 + 1),
					vList.get(iList.get(i).vertexIndex * 3 + 2),
					hasNormals ? nList.get(iList.get(i).normalIndex * 3) : 0,
							hasNormals ? nList.get(iList.get(i).normalIndex * 3 + 1) : 0,
									hasNormals ? nList.get(iList.get(i).normalIndex * 3 + 2) : 0,
											hasTexture ? tList.get(iList.get(i).textureIndex * 2) : 0,
													hasTexture ? tList.get(iList.get(i).textureIndex * 2 + 1) : 0);
			// Linear search for an equal vertex. For a quad "f 1/1/1 2/2/2 3/3/3 4/4/4", the six
			// expanded points give four vertices and indices 0,1,2,0,2,3.
			boolean exists = false;
			for (short j = 0; j < combinedList.size(); j++) {
				if (v.equals(combinedList.get(j))) {
					indices[i] = j;
					exists = true;
					break;
				}
			}

			if (!exists) {
				combinedList.add(v);
				indices[i] = (short) (combinedList.size() - 1);
			}
		}

		// With color, normals and texture, vertexSize is 3+1+3+2 = 9 floats per vertex.
		numVertices = combinedList.size();
		vertexSize = 3; // positions
		if (perVertexColor) vertexSize += 1; // color
		if (hasNormals) vertexSize += 3; // normals
		if (hasTexture) vertexSize += 2; // tex coords
		vertices = new float[vertexSize * numVertices];

		for (int i = 0; i < combinedList.size(); i++) {
			vertices[idx++] = combinedList.get(i).x;
			vertices[idx++] = combinedList.get(i).y;
			vertices[idx++] = combinedList.get(i).z;
			if (perVertexColor) vertices[idx++] = dynamicStartingColor;
			if (hasNormals) {
				vertices[idx++] = combinedList.get(i).nx;
				vertices[idx++] = combinedList.get(i).ny;
				vertices[idx++] = combinedList.get(i).nz;
			}
			if (hasTexture) {
				vertices[idx++] = combinedList.get(i).s;
				vertices[idx++] = combinedList.get(i).t;
			}
		}	

		return indices;
	}

	private class Vertex {
		public float x, y, z;
		public float nx, ny, nz;
		public float s, t;

		public Vertex(float x, float y, float z, float nx, float ny, float nz, float s, float t) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.nx = nx;
			this.ny = ny;
			this.nz = nz;
			this.s = s;
			this.t = t;
		}

		/**
		 * Exact float comparison on all eight fields, so only bit-identical attribute combinations
		 * merge.
		 */
		@Override
		public boolean equals(Object o) {
			Vertex x = (Vertex)o;

			return (this.x == x.x && this.y == x.y && this.z == x.z &&
					this.nx == x.nx && this.ny == x.ny && this.nz == x.nz &&
					this.s == x.s && this.t == x.t);
		}
	}

	private class IndexPoint {
		public int vertexIndex;
		public int textureIndex;
		public int normalIndex;

		public IndexPoint(int v, int t, int n) {
			vertexIndex = v;
			textureIndex = t;
			normalIndex = n;
		}
	}

	@Override
	public void updateSettings() { }
	
	@Override
	public void addTextureToLib(TextureLibrary lib) {
		if (hasTexture) lib.addTexture(resource, filter);
	}

	@Override
	public void setTextureName(TextureLibrary lib) {
		if (hasTexture) textureName = lib.getTextureName(resource, filter);
	}

	@Override
	public void draw(GL10 gl, Timer timer, CameraBase camera) {
		// Blend function, texture and flat color are set once and shared by every copy drawn
		// below.
		gl.glBlendFunc(blendSrcFunc, blendDstFunc); 
		if (hasTexture) gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName);
		gl.glColor4f(staticColor.r, staticColor.g, staticColor.b, staticColor.a);
		if (pos != null) {
			for (int i = 0; i < pos.length; i++) {
				// Colors depend on each copy's placement, so the array is recolored and uploaded
				// again before every copy.
				if (perVertexColor) {
					updateVertexColors(i);
					mesh.setVertices(vertices, 0, vertices.length);
				}
				gl.glPushMatrix();
				gl.glTranslatef(pos[i].x, pos[i].y, pos[i].z);
				// A zero angle skips the rotation call.
				if (rot != null && angle[i] != 0) {
					gl.glRotatef(angle[i], rot[i].x, rot[i].y, rot[i].z); 
				}
				mesh.render(gl, GL10.GL_TRIANGLES, 0, count);
				gl.glPopMatrix();
			}
		} else {
			if (perVertexColor) {
				updateVertexColors(-1);
				mesh.setVertices(vertices, 0, vertices.length);
			}
			mesh.render(gl, GL10.GL_TRIANGLES, 0, count);
		}
	}

	/**
	 * Overwrites only the color slot (offset 3) of each vertex; positions stay in model space. An
	 * index of -1 means no per-copy placement is applied.
	 */
	private void updateVertexColors(int i) {
		for (vertexCursor = 0; vertexCursor < numVertices; vertexCursor++) {
			vertexBase = vertexCursor * vertexSize;
			position.set(vertices[vertexBase + 0], vertices[vertexBase + 1], vertices[vertexBase + 2]);
			// Normals start at offset 4 because the color float sits at offset 3 whenever this
			// method runs.
			if (hasNormals) 
				normal.set(vertices[vertexBase + 4], vertices[vertexBase + 5], vertices[vertexBase + 6]);
			if (i >= 0) { // place the vertex where this copy of the mesh is drawn
				// Rotate, then translate, as draw does.
				if (rot != null && angle[i] != 0) {
					position.rotate(rot[i], FastTrig.toRadians(angle[i]));
				}
				position.plus(pos[i]);
			}
			// The listener's Color is packed into one float to match the ColorPacked attribute.
			vertices[vertexBase + 3] = colorChangeListener.onGetVertexToColor(position, normal).toFloatBits();
		}
	}

	@Override
	public void release() {
	}

}
