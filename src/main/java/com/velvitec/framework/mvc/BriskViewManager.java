/*
 * Keeps a stack of screen views, each mapped to the controller that owns it, and shows the top
 * view as the activity's content view. Push, pop and pop-to-root first tell the current top's
 * controller that its view will disappear. They then change the stack and tell the new top's
 * controller that its view will appear before displaying it. A controller that asks to be
 * recreated gets a fresh view when it is shown again, and that view takes its old stack slot.
 * Activity pause and resume and orientation updates are passed on to the controllers in the same
 * way.
 */
package com.velvitec.framework.mvc;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BriskViewManager {
	/**
	 * The value -1 means no intro animation; displayView checks for it before loading one.
	 */
	protected int screenIntroAnimationId = -1;
	/**
	 * The last element is the visible view.
	 */
	protected List<View> viewStack = new ArrayList<View>();
	protected Activity activity;
	/**
	 * Each view on the stack needs an entry here, because the notify calls use the looked-up
	 * controller without a null check.
	 */
	protected Map<View, ViewController> viewToController = new HashMap<View, ViewController>();
	private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	public BriskViewManager(Activity activity) {
		this.activity = activity;
	}

	public View inflateView(int layoutId) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent, the layout parameters of the root element are not applied.
		View view = inflater.inflate(layoutId, null);
		return view;
	}

	public void pushView(View view, ViewController viewController) {
		// This must run before the stack changes, so the outgoing view is notified rather than the
		// new one.
		notifyTopViewToDisappear();

		viewToController.put(view, viewController);
		viewController.viewWillAppear(view);
		displayView(view);
		// The view is added after display, so during viewWillAppear the previous view is still the
		// stack top and isVisible is false for the new controller.
		viewStack.add(view);
	}

	public void popView() {
		notifyTopViewToDisappear();

		if (viewStack.size() != 0) {
			// After this pop, the top is null when the last view was removed, and nothing is shown
			// in its place.
			popViewStack();
			View viewToShow = getViewFromStackTop();
			if (viewToShow == null) {
				return;
			}
			ViewController viewController = viewToController.get(viewToShow);
			if (viewController.shouldBeRecreatedEachTimeOnScreen()) {
				// Recreate the view and push the new view
				popViewStack();
				viewController.recreateView();
				viewStack.add(viewController.getView());
				viewToController.put(viewController.getView(), viewController);
				viewToController.get(viewController.getView()).viewWillAppear(viewController.getView());
				displayView(viewController.getView());
			} else {
				viewToController.get(viewToShow).viewWillAppear(viewToShow);
				displayView(viewToShow);
			}
		}
	}

	public void popToRootAndPushView(View view, ViewController viewController) {
		notifyTopViewToDisappear();
		// Pop
		while (viewStack.size() > 1) {
			popViewStack();
		}

		// Push
		if (viewController.shouldBeRecreatedEachTimeOnScreen()) {
			// Recreate the view and push the new view

			viewController.recreateView();
			// The view argument is not used on this branch; the controller's freshly created view
			// is pushed instead.
			viewStack.add(viewController.getView());
			viewToController.put(viewController.getView(), viewController);
			viewToController.get(viewController.getView()).viewWillAppear(viewController.getView());
			displayView(viewController.getView());

		} else {
			viewToController.put(view, viewController);
			viewController.viewWillAppear(view);
			displayView(view);
			viewStack.add(view);
		}

	}

	/**
	 * Notifies listeners if they want to take certain action when a
	 * ViewController is displayed from the stack as per the activitys life
	 * cycle.
	 */
	public void appResumed() {
		View viewToShow = getViewFromStackTop();
		if (viewToShow != null) {
			viewToController.get(viewToShow).viewWillAppear(viewToShow);
		}
	}

	/**
	 * Notifies listeners if they want to do housekeeping before a
	 * ViewController leaves the stack as per the activitys life cycle.
	 */
	public void appPaused() {
		View viewToShow = getViewFromStackTop();
		if (viewToShow != null) {
			viewToController.get(viewToShow).viewWillDisappear(viewToShow);
		}
	}

	private void displayView(View view) {
		if (screenIntroAnimationId != -1) {
			view.setAnimation(AnimationUtils.loadAnimation(view.getContext(), screenIntroAnimationId));
		}
		activity.setContentView(view);
	}

	private void popViewStack() {
		// With this guard, popping an empty stack has no effect.
		if (viewStack.size() != 0)
			viewStack.remove(viewStack.size() - 1);
	}

	public View getViewFromStackTop() {
		return viewStack.size() == 0 ? null : viewStack.get(viewStack.size() - 1);
	}

	private void notifyTopViewToDisappear() {
		View current = getViewFromStackTop();
		if (current != null) {
			ViewController controller = viewToController.get(current);
			controller.viewWillDisappear(current);
		}
	}

	private void notifyAllViewsOrientationChanged() {
		// Every stacked controller is told, not only the visible one; the default ViewController
		// reacts only if it is on top.
		for (View view : viewStack) {
			ViewController controller = viewToController.get(view);
			controller.didUpdateToOrientation(orientation);
		}
	}

	public int getScreenIntroAnimationId() {
		return screenIntroAnimationId;
	}

	public void setScreenIntroAnimationId(int screenIntroAnimationId) {
		this.screenIntroAnimationId = screenIntroAnimationId;
	}

	public int getOrientation() {
		return orientation;
	}

	public void updateOrientation(int orientation) {
		// The value is stored first, so controllers that read getOrientation during the
		// notification see the new value.
		this.orientation = orientation;
		notifyAllViewsOrientationChanged();
	}

	public boolean isVisible(ViewController viewController) {
		View currentView = getViewFromStackTop();
		// Stays false when the stack is empty.
		boolean result = false;
		if (currentView != null) {
			ViewController currentViewController = viewToController.get(currentView);
			result = currentViewController.equals(viewController);
		}
		return result;
	}
}
