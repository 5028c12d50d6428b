/*
 * Callbacks through which OpenGLRenderer gets full and stub meshes per page and reports loading,
 * clicks and settled scrolls.
 */
package com.solritia.opengl.renderer;

import com.solritia.opengl.mesh.Mesh;

public interface OpenGLRendererDelegate {
	public Mesh stubViewForIndex(int index);

	public Mesh viewForIndex(int index);

	public int countOfViews();

	public void didLoadView();

	public void didClickView();

	public void didScrollToIndex(int currentIndex);
}
