/*
 * Drives the paging renderer through a 480 by 320 surface with four views, using drags on the
 * surface and frames drawn into a recording GL. The delegate records load, click and scroll events
 * and keeps every full view it returns, so the tests can tell full views from stubs and see which
 * GL each view was released with.
 */
package com.solritia.opengl.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;

import com.solritia.Screens;
import com.solritia.opengl.mesh.Mesh;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenGLRendererTest {
	private final List<String> events = new ArrayList<String>();
	private final List<String> glCalls = new ArrayList<String>();
	private final List<Mesh> fullViews = new ArrayList<Mesh>();
	private final List<GL10> releases = new CopyOnWriteArrayList<GL10>();
	private OpenGLRenderer renderer;
	private GLSurfaceView surface;

	@Before
	public void setUp() {
		renderer = new OpenGLRenderer();
		surface = new GLSurfaceView(RuntimeEnvironment.getApplication());
		renderer.setSurfaceView(surface);
		renderer.setDelegate(new OpenGLRendererDelegate() {
			public Mesh stubViewForIndex(int index) {
				return new ReleasedView();
			}

			public Mesh viewForIndex(int index) {
				Mesh view = new ReleasedView();
				fullViews.add(view);
				return view;
			}

			public int countOfViews() {
				return 4;
			}

			public void didLoadView() {
				events.add("loaded");
			}

			public void didClickView() {
				events.add("click");
			}

			public void didScrollToIndex(int index) {
				events.add("scrolled " + index);
			}
		});
		// A width of 480 sets the page width, so each page offset is a multiple of -480: page 1 is
		// -480, page 3 is -1440.
		renderer.onSurfaceChanged(Screens.recordingGl(glCalls), 480, 320);
	}

	/** Records the GL that releases it. */
	private class ReleasedView extends Mesh {
		@Override
		public void releaseResources(GL10 gl) {
			releases.add(gl);
		}
	}

	private void drag(float from, float to) {
		Screens.drag(surface, from, to);
	}

	/** The strip's offset, as the first translation of a drawn frame. */
	private String offset() throws Exception {
		// Waits before drawing so that the frame shows the offset where the strip came to rest;
		// the fourth recorded call is the strip's translation.
		Thread.sleep(300);
		glCalls.clear();
		renderer.onDrawFrame(Screens.recordingGl(glCalls));
		return glCalls.get(3);
	}

	@Test
	public void aSwipeSnapsToTheNextPageAndLoadsItInFull() throws Exception {
		// A 150-pixel drag to the left moves on one page: the offset becomes -480 and the delegate
		// hears a load and then a scroll to index 1.
		drag(400, 250);
		assertEquals("glTranslatef -480.0 0.0 0.0", offset());
		assertEquals("[loaded, scrolled 1]", events.toString());
		assertEquals(1, renderer.currentIndex());
		// Page 1 now holds the newest full view, while page 0 has been given a view that is not
		// full.
		assertSame(fullViews.get(fullViews.size() - 1), renderer.viewForIndex(1));
		assertTrue(!fullViews.contains(renderer.viewForIndex(0)));

		// A 200-pixel drag to the right goes back to page 0, offset 0.
		drag(100, 300);
		assertEquals("glTranslatef 0.0 0.0 0.0", offset());
		assertEquals("[loaded, scrolled 1, scrolled 0]", events.toString());
	}

	@Test
	public void replacedViewsAreReleasedWithTheGlOfTheNextFrame() throws Exception {
		drag(400, 250);
		Thread.sleep(300);
		assertEquals(1, renderer.currentIndex());
		// No view is released during the drag itself; releases wait for a frame.
		assertTrue(releases.isEmpty());
		GL10 gl = Screens.recordingGl(glCalls);
		renderer.onDrawFrame(gl);
		// The next frame releases four views, each with that frame's GL.
		assertEquals(4, releases.size());
		for (GL10 released : releases) {
			assertSame(gl, released);
		}
	}

	@Test
	public void theOffsetIsClampedToTheFirstAndLastPage() throws Exception {
		// Dragging right on the first page cannot move past it, so the offset stays 0.
		drag(100, 400);
		assertEquals("glTranslatef 0.0 0.0 0.0", offset());
		// Four drags of 479 pixels to the left would reach page 4, but with four views the strip
		// stops at page 3, offset -3 × 480 = -1440.
		drag(479, 0);
		drag(479, 0);
		drag(479, 0);
		drag(479, 0);
		assertEquals("glTranslatef -1440.0 0.0 0.0", offset());
		assertEquals(3, renderer.currentIndex());
	}

	@Test
	public void aShortDragSnapsBackAndCountsAsAClick() throws Exception {
		// A 40-pixel drag is too short to change page: the strip returns to 0 and the delegate
		// hears a click, not a scroll.
		drag(300, 260);
		assertEquals("glTranslatef 0.0 0.0 0.0", offset());
		assertEquals("[loaded, click]", events.toString());
		assertEquals(0, renderer.currentIndex());
	}
}
