/*
 * Tests the view framework on a started BroStacheActivity: a BriskViewManager stack of
 * ViewControllers, how lifecycle and orientation calls reach the top controller, and the
 * ActionButton widget. Screen is a bare controller whose appear and disappear callbacks append to
 * events, so tests assert the exact order of those callbacks as text. Its flags choose whether it
 * is rebuilt each time it comes back on screen and whether it follows the orientation passed to
 * the manager. Each test uses a new manager made in setUp over the activity.
 */
package com.velvitec.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.solritia.Screens;
import com.solritia.brostache.BroStacheActivity;
import com.solritia.brostache.R;
import com.velvitec.framework.mvc.BriskViewManager;
import com.velvitec.framework.mvc.ViewController;
import com.velvitec.framework.widget.ActionButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
	/**
	 * Appear and disappear callbacks in call order, shared by every Screen of a test.
	 */
	private final List<String> events = new ArrayList<String>();
	private Activity activity;
	private BriskViewManager manager;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(BroStacheActivity.class);
		manager = new BriskViewManager(activity);
	}

	/** Records what the manager tells it; its view is a plain frame. */
	private class Screen extends ViewController {
		private final String name;
		private final boolean recreated;
		private final boolean rotates;

		Screen(String name, boolean recreated, boolean rotates) {
			super(activity, 0, manager);
			this.name = name;
			this.recreated = recreated;
			this.rotates = rotates;
		}

		@Override
		protected View createView() {
			return new FrameLayout(getActivity());
		}

		@Override
		public void initializeController() {
		}

		/**
		 * When true, the manager builds a new view each time this screen comes back on top.
		 */
		@Override
		public boolean shouldBeRecreatedEachTimeOnScreen() {
			return recreated;
		}

		@Override
		public boolean shouldAutomaticalyRotateToCurrentOrientation() {
			return rotates;
		}

		@Override
		public void viewWillAppear(View view) {
			events.add(name + " appears");
		}

		@Override
		public void viewWillDisappear(View view) {
			events.add(name + " disappears");
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	}

	@Test
	public void theViewManagerPushesPopsAndRecreatesOnTheWayBack() {
		// Only the root is rebuilt on return; second keeps its view.
		Screen root = new Screen("root", true, false);
		Screen second = new Screen("second", false, false);
		// Each push shows the new controller's view, firing disappear for the one below and appear
		// for the new one.
		root.setActivityContentView();
		View firstRootView = root.getView();
		second.setActivityContentView();
		assertSame(second.getView(), manager.getViewFromStackTop());

		manager.popView();
		// Popping back to root gave it a new view, because root was built with recreated set.
		assertNotSame(firstRootView, root.getView());
		assertSame(root.getView(), manager.getViewFromStackTop());
		assertTrue(root.isVisible());
		assertEquals("[root appears, root disappears, second appears, second disappears, root appears]",
				events.toString());

		second.setActivityContentView();
		Screen third = new Screen("third", false, false);
		// third is placed directly on the root, so a single pop lands on root again.
		third.popToRootAndSetContentView();
		manager.popView();
		assertSame(root.getView(), manager.getViewFromStackTop());

		// Popping the root empties the stack.
		manager.popView();
		assertNull(manager.getViewFromStackTop());
	}

	@Test
	public void theLifeCycleAndTheOrientationReachTheTopController() {
		Screen bottom = new Screen("bottom", false, true);
		Screen top = new Screen("top", false, false);
		bottom.setActivityContentView();
		top.setActivityContentView();
		events.clear();
		// Pause and resume reach only the top controller; bottom gets no events.
		manager.appPaused();
		manager.appResumed();
		assertEquals("[top disappears, top appears]", events.toString());

		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		manager.updateOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// bottom follows orientation but top does not, so while top is shown the requested
		// orientation stays portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		manager.popView();
		// With bottom on top after the pop, the orientation passed in is applied to the activity.
		manager.updateOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void anActionButtonShowsItsPressedImageThenActs() throws Exception {
		ActionButton button = (ActionButton) activity.findViewById(R.id.help_button);
		final List<View> pressed = new ArrayList<View>();
		final List<Integer> actions = new ArrayList<Integer>();
		// Both add calls return true, so the listener reports each event handled.
		button.setActionListener((v, event) -> pressed.add(v) && actions.add(event.getAction()));
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
		button.dispatchTouchEvent(down);
		// As the framework does once dispatch ends; the next event reuses the recycled one.
		down.recycle();
		// This obtain takes back the recycled object and sets its action to ACTION_UP, so the
		// listener later seeing ACTION_DOWN proves the button kept its own copy.
		MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
		// The pressed image shows at once, while the listener has not run yet.
		assertSame(button.getSelectedImage(), button.getDrawable());
		assertTrue(pressed.isEmpty());
		// After 300 ms of real time and idling, the image is back to unselected and the listener
		// has run once.
		Thread.sleep(300);
		Screens.idle();
		assertSame(button.getUnSelectedImage(), button.getDrawable());
		assertEquals(1, pressed.size());
		assertEquals("[" + MotionEvent.ACTION_DOWN + "]", actions.toString());

		// Invalid attribute ids must make inflating a layout with an ActionButton throw; finally
		// restores the real ids for other tests.
		int[] configuration = ActionButton.STYLED_ATTRIBUTE_ID;
		ActionButton.STYLED_ATTRIBUTE_ID = new int[] { -1, -1 };
		try {
			activity.getLayoutInflater().inflate(R.layout.help, null);
			fail("an unconfigured ActionButton was built");
		} catch (RuntimeException expected) {
		} finally {
			ActionButton.STYLED_ATTRIBUTE_ID = configuration;
		}
	}
}
