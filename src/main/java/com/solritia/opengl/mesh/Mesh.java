package com.solritia.opengl.mesh;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A shape drawn as indexed triangles from its vertices (x, y, z each) and, when given, its texture
 * coordinates (s, t each). A mesh missing vertices or indices draws nothing.
 */
public class Mesh {
	private FloatBuffer verticesBuffer;
	private ShortBuffer indicesBuffer;
	private FloatBuffer textureBuffer;
	private int numOfIndices;

	public void draw(GL10 gl) {
		// Read once so the null check and the pointer handed to GL use the same buffer.
		FloatBuffer vertices = verticesBuffer;
		if (vertices == null || indicesBuffer == null) {
			return;
		}
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		if (textureBuffer != null) {
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		}
		gl.glDrawElements(GL10.GL_TRIANGLES, numOfIndices, GL10.GL_UNSIGNED_SHORT, indicesBuffer);
		// Disabled even when never enabled, so the next mesh drawn does not inherit texture
		// coordinates.
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	public void setVertices(float[] vertices) {
		verticesBuffer = toBuffer(vertices);
	}

	protected void setIndices(short[] indices) {
		// Two bytes per index, in a direct buffer in native order as GL reads it outside the Java
		// heap. Position 0 makes GL start at the first index.
		ByteBuffer bytes = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder());
		indicesBuffer = bytes.asShortBuffer();
		indicesBuffer.put(indices).position(0);
		// Counts indices, not triangles: six indices draw two triangles.
		numOfIndices = indices.length;
	}

	protected void setTextureCoordinates(float[] textureCoords) {
		textureBuffer = toBuffer(textureCoords);
	}

	/**
	 * Frees what the mesh holds on the GL side; gl is null while no surface exists.
	 */
	public void releaseResources(GL10 gl) {
	}

	private static FloatBuffer toBuffer(float[] values) {
		// Four bytes per float: four vertices of x, y, z are 12 floats, or 48 bytes.
		ByteBuffer bytes = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder());
		FloatBuffer buffer = bytes.asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}
