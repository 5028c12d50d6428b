/*
 * Renders a horizontally paged gallery of meshes, laid side by side one screen width apart and
 * scrolled by a pixel offset. Touch moves drag the offset; on release a timer thread eases it to a
 * page boundary, then the page under the offset gets its full view from the delegate and the other
 * pages get stubs. Swapped-out views are queued and released in the next onDrawFrame on the GL
 * thread. The touch listener, the timer, onDrawFrame, onSurfaceChanged, setCurrentIndex and
 * reloadViewAtIndex share the offset and the view list under this renderer's lock.
 */
package com.solritia.opengl.renderer;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.view.MotionEvent;
import android.view.View;

import com.solritia.opengl.mesh.Mesh;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRenderer implements GLSurfaceView.Renderer {
	/**
	 * Largest number of pixels the offset moves per timer tick while easing.
	 */
	private static final int MAX_DECELERATION_STEP = 5;
	/**
	 * Minimum pixel distance between touch-down and touch-up for a release to count as a swipe
	 * rather than a click.
	 */
	private static final int SWIPE_RECOGNIZE_LIMIT = 55;
	/**
	 * Timer period in milliseconds.
	 */
	private static final int DECELERATION_TIME_INTERVAL = 1;

	private OpenGLRendererDelegate delegate;
	private View.OnTouchListener onGLViewTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The GL thread reads the offset and the views under the same lock in onDrawFrame.
			synchronized (OpenGLRenderer.this) {
				float currentX = event.getX();

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchDownX = event.getX();
					cancelDecelerationTimer();
				}

				// A finger moving left raises the offset by the distance moved, showing pages
				// further right: previousX 300 and currentX 280 add 20.
				if (event.getAction() == MotionEvent.ACTION_MOVE && previousX != -1) {
					if (previousX > currentX) {
						contentOffsetX += (previousX - currentX);
					} else {
						contentOffsetX -= (currentX - previousX);
					}

					// Clamps to [0, contentWidth - screenWidth]; with 3 pages 480 wide the maximum
					// is 960, the start of the last page.
					if (contentOffsetX < 0) {
						contentOffsetX = 0;
					}

					if (contentOffsetX > (contentWidth - screenWidth)) {
						contentOffsetX = contentWidth - screenWidth;
					}
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					touchUpX = event.getX();

					// An offset between boundaries is eased by the timer, which reports the scroll
					// when it settles; a swipe already ending on a boundary is finished at once.
					if (isDecelerationShouldWork()) {
						startDecelerationTimer();
					} else if (scrollDetected()) {
						didFinishScroll();
					}

					// A short release counts as a click even when the timer was started to settle
					// the offset.
					if (!scrollDetected()) {
						delegate.didClickView();
					}

				}
				previousX = (int) currentX;
			}

			return true;
		}
	};

	private GLSurfaceView surfaceView;
	private GL10 glContext;

	private int screenWidth;
	private int screenHeight;

	/**
	 * Page i starts at offset i * screenWidth.
	 */
	private int contentOffsetX = 0;
	/**
	 * Width of all pages together, at least one screen.
	 */
	private int contentWidth;
	private int previousX = -1;
	/**
	 * Page last settled on or set; onSurfaceChanged derives the offset from it.
	 */
	private int currentIndex = 0;
	private float touchDownX;
	private float touchUpX;
	private Timer decelerationTimer;

	/**
	 * Pages in display order; index i is drawn i screen widths to the right.
	 */
	private final ArrayList<Mesh> views = new ArrayList<Mesh>();
	private final ArrayList<Mesh> replacedViews = new ArrayList<Mesh>();

	public OpenGLRendererDelegate getDelegate() {
		return delegate;
	}

	/**
	 * A non-null delegate rebuilds every page: full view for the page under the offset, stubs for
	 * the rest.
	 */
	public void setDelegate(OpenGLRendererDelegate delegate) {
		this.delegate = delegate;
		if (this.delegate != null) {
			populateGalleryViews();
		}
	}

	public GLSurfaceView getSurfaceView() {
		return surfaceView;
	}

	public void setSurfaceView(GLSurfaceView surfaceView) {
		this.surfaceView = surfaceView;
		if (this.surfaceView != null) {
			this.surfaceView.setOnTouchListener(onGLViewTouchListener);
		}
	}

	public ArrayList<Mesh> getViews() {
		return views;
	}

	public Mesh currentView() {
		int index = currentViewIndex();
		return views.get(index);
	}

	public Mesh viewForIndex(int index) {
		return views.get(index);
	}

	/**
	 * Asks the delegate again: a full view if index is the page under the offset, otherwise a
	 * stub.
	 */
	public synchronized void reloadViewAtIndex(int index) {
		if (index != currentViewIndex()) {
			Mesh stubView = delegate.stubViewForIndex(index);
			replaceViewAtIndex(stubView, index);
		} else {
			Mesh view = delegate.viewForIndex(index);
			replaceViewAtIndex(view, index);
		}
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Jumps to a page without easing: index 2 on a 480-wide surface gives offset 960.
	 */
	public synchronized void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
		this.contentOffsetX = screenWidth * currentIndex;
	}

	private boolean scrollDetected() {
		return (Math.abs(touchUpX - touchDownX) > SWIPE_RECOGNIZE_LIMIT);
	}

	private void startDecelerationTimer() {
		decelerationTimer = new Timer();
		// Runs on a timer thread every millisecond; it changes contentOffsetX and the views under the
		// renderer's lock, which onDrawFrame holds while it reads them.
		decelerationTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (OpenGLRenderer.this) {
					if (isDeceleratingToLeft()) {
						contentOffsetX -= decelerationInterval(true);
					} else {
						contentOffsetX += decelerationInterval(false);
					}
					if (!isDecelerationShouldWork()) {
						cancelDecelerationTimer();
						if (scrollDetected()) {
							didFinishScroll();
						}
					}
				}
			}
		}, 0, DECELERATION_TIME_INTERVAL);
	}

	private void cancelDecelerationTimer() {
		if (decelerationTimer != null) {
			decelerationTimer.cancel();
			decelerationTimer = null;
		}
	}

	/**
	 * Easing continues while the offset is off a multiple of the screen width: width 480, offset
	 * 500 leaves 20 and continues; 960 leaves 0 and stops.
	 */
	private boolean isDecelerationShouldWork() {
		boolean result;
		if (contentOffsetX == 0) {
			result = false;
		} else {
			int balance = contentOffsetX % screenWidth;
			result = (balance > 0);
		}
		return result;
	}

	/**
	 * After a swipe with several pages, a rightward swipe eases toward the previous page unless
	 * the offset is below 0, and a leftward swipe toward the next unless past the last page's
	 * start. Otherwise it eases to the nearer boundary: width 480, offset 700 leaves 220, below
	 * 240, so it eases back to 480.
	 */
	private boolean isDeceleratingToLeft() {
		if (delegate.countOfViews() > 1) {
			if (scrollDetected()) {
				boolean swipingLeft = (touchDownX > touchUpX);
				boolean swipingRight = (touchDownX < touchUpX);
				boolean reachedLast = (contentOffsetX > delegate.countOfViews() * screenWidth - screenWidth);
				boolean reachedFirst = (contentOffsetX < 0);
				if (swipingRight) {
					return !reachedFirst;
				} else if (swipingLeft) {
					return reachedLast;
				}
			} else {
				int balance = (contentOffsetX % screenWidth);
				if (balance < (screenWidth / 2)) {
					return true;
				} else {
					return false;
				}
			}
		} else {
			int balance = (contentOffsetX % screenWidth);
			if (balance < (screenWidth / 2)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Distance to the boundary in the chosen direction, capped per tick: width 480, offset 962
	 * gives 2 moving left, landing on 960, and 478 capped to 5 moving right.
	 */
	private int decelerationInterval(boolean movingLeft) {
		int balance;
		if (movingLeft) {
			balance = contentOffsetX % screenWidth;
		} else {
			balance = screenWidth - (contentOffsetX % screenWidth);
		}

		return (balance > MAX_DECELERATION_STEP) ? MAX_DECELERATION_STEP : balance;
	}

	// ALL THE DRAWABLE VIEWS POPULATED HERE
	private void populateGalleryViews() {
		views.clear();

		for (int i = 0; i < delegate.countOfViews(); i++) {
			// The page index depends only on the offset, so one page gets the full view.
			int currentIndex = currentViewIndex();
			Mesh view;
			if (i != currentIndex) {
				view = delegate.stubViewForIndex(i);
			} else {
				view = delegate.viewForIndex(i);
			}
			views.add(view);
		}

		// Before the surface size is known these use zero sizes; onSurfaceChanged recomputes both.
		updateViewsBounds();
		updateContentSize();
		delegate.didLoadView();
	}

	private void updateViewsBounds() {
		for (int i = 0; i < views.size(); i++) {
			Mesh view = views.get(i);
			updateViewBounds(view);
		}
	}

	private void updateViewBounds(Mesh view) {
		// A screen-sized quad centred on the origin, corners as (x, y, z) in the order
		// bottom-left, bottom-right, top-left, top-right, matching the centred projection from
		// onSurfaceChanged.
		float[] vertices = { -(screenWidth / 2.0f), -screenHeight / 2.0f, 0.0f, (screenWidth / 2.0f),
				-(screenHeight / 2.0f), 0.0f, -(screenWidth / 2.0f), (screenHeight / 2.0f), 0.0f,
				(screenWidth / 2.0f), (screenHeight / 2.0f), 0.0f };
		view.setVertices(vertices);
	}

	private void updateContentSize() {
		// With no views the width falls back to one screen, so the touch clamp keeps the offset at
		// 0.
		contentWidth = views.size() * screenWidth;
		if (contentWidth == 0) {
			contentWidth = screenWidth;
		}
	}

	/**
	 * Loads the settled page in full and stubs elsewhere, records the page and reports it to the
	 * delegate.
	 */
	private void didFinishScroll() {
		loadViewForCurrentIndexAndStubForRest(currentViewIndex());
		currentIndex = currentViewIndex();
		notifyDelegateDidFinishScroll();
	}

	private void loadViewForCurrentIndexAndStubForRest(int currentIndex) {
		for (int i = 0; i < views.size(); i++) {
			if (i != currentIndex) {
				Mesh stubView = delegate.stubViewForIndex(i);
				replaceViewAtIndex(stubView, i);
			} else {
				Mesh view = delegate.viewForIndex(i);
				replaceViewAtIndex(view, i);
			}
		}
	}

	private void replaceViewAtIndex(Mesh view, int index) {
		Mesh oldView = views.get(index);

		views.set(index, view);
		// The new view gets screen-sized bounds before it is drawn.
		updateViewBounds(view);

		// The old view is released at the next frame, on the GL thread, after the new one is in
		// place.
		replacedViews.add(oldView);
	}

	private void notifyDelegateDidFinishScroll() {
		int index = currentViewIndex();
		delegate.didScrollToIndex(index);
	}

	private int currentViewIndex() {
		// Page at the screen's left edge by integer division: offset 700, width 480 gives 1.
		// Returns 0 while the width is still 0.
		return (screenWidth == 0) ? 0 : contentOffsetX / screenWidth;
	}

	public int currentIndex() {
		return currentIndex;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		this.glContext = gl;
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
	}

	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		// The views replaced since the last frame give up their GL resources here, where the
		// context is current.
		for (Mesh view : replacedViews) {
			view.releaseResources(gl);
		}
		replacedViews.clear();

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		gl.glPushMatrix();
		{
			// Shifting the strip left by the offset, then each page right by its index times the
			// width, centres page i when the offset equals i * screenWidth.
			gl.glTranslatef(-contentOffsetX, 0, 0);

			if (views != null && views.size() > 0) {
				for (int i = 0; i < views.size(); i++) {
					gl.glPushMatrix();
					gl.glTranslatef(screenWidth * i, 0, 0);
					Mesh view = views.get(i);
					view.draw(gl);
					gl.glPopMatrix();
				}
			}
		}
		gl.glPopMatrix();
	}

	@Override
	public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
		screenWidth = width;
		screenHeight = height;

		// Keeps the same page in view after a size change.
		contentOffsetX = currentIndex * screenWidth;

		updateViewsBounds();
		updateContentSize();

		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Origin at the screen centre with one unit per pixel, matching the centred quads.
		GLU.gluOrtho2D(gl, -width / 2, width / 2, -height / 2, height / 2);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	/**
	 * Uses the GL10 saved in onSurfaceCreated; views still queued in replacedViews are not
	 * included.
	 */
	public void releaseResources() {
		for (int i = 0; i < views.size(); i++) {
			Mesh view = views.get(i);
			view.releaseResources(glContext);
		}
	}
}
