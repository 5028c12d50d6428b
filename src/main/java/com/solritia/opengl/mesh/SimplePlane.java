package com.solritia.opengl.mesh;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * A quad (two triangles over the four vertices that the renderer gives it: bottom left, bottom
 * right, top left, top right) showing a bitmap. Bitmaps are loaded on any thread; the texture is
 * made on the GL thread at the first draw.
 */
public class SimplePlane extends Mesh {
	/**
	 * Triangles (0, 1, 2) and (1, 3, 2) share the edge from bottom right to top left, and both run
	 * counter-clockwise.
	 */
	private static final short[] INDICES = { 0, 1, 2, 1, 3, 2 };
	/**
	 * t is 1 at the bottom vertices and 0 at the top ones, since texImage2D puts the bitmap's top
	 * row at t = 0.
	 */
	private static final float[] TEXTURE_COORDINATES = { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f };

	private Bitmap bitmap;
	private int textureId;
	private boolean hasTexture;

	public SimplePlane() {
		setIndices(INDICES);
		setTextureCoordinates(TEXTURE_COORDINATES);
	}

	public void loadBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public void draw(GL10 gl) {
		// Made only once. A bitmap loaded later is not uploaded until releaseResources clears
		// hasTexture.
		if (!hasTexture && bitmap != null) {
			int[] textures = new int[1];
			gl.glGenTextures(1, textures, 0);
			textureId = textures[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			hasTexture = true;
		}
		if (hasTexture) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		}
		super.draw(gl);
		// Turned off after each draw so meshes drawn next are untextured.
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	@Override
	public void releaseResources(GL10 gl) {
		if (gl != null && hasTexture) {
			gl.glDeleteTextures(1, new int[] { textureId }, 0);
		}
		// Reset even without a GL, so a later draw uploads anew, but only once loadBitmap gives it
		// a bitmap again.
		hasTexture = false;
		bitmap = null;
	}
}
