package com.velvitec.framework.mvc;

import android.app.Activity;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * Builds its view on construction; subclasses supply initializeController.
 */
public abstract class ViewController implements OnTouchListener {
	protected BriskViewManager viewManager;
	protected Activity myActivity;
	protected View view;
	private int layoutResourceId;

	/**
	 * Order matters: the view must exist before initializeController and show use it, and
	 * viewManager must be set before createView calls it.
	 */
	public ViewController(Activity activity, int layoutResourceId, BriskViewManager viewManager) {
		this.myActivity = activity;
		this.layoutResourceId = layoutResourceId;
		this.viewManager = viewManager;
		// Runs during construction, so subclass fields are not yet initialized when overridden
		// hooks run.
		initializeView();
		initializeController();
		show();
	}

	private void initializeView() {
		view = createView();
	}

	public abstract void initializeController();

	/**
	 * The old view is passed to viewWillRecreate and the new one to viewDidRecreate; the manager
	 * handles the stack.
	 */
	public void recreateView() {
		viewWillRecreate(view);
		view = createView();
		viewDidRecreate(view);
	}

	protected View createView() {
		return getViewManager().inflateView(layoutResourceId);
	}

	/**
	 * Pushes this ViewController's view onto the view manager's stack and
	 * makes it the activity's content view.
	 */
	public void setActivityContentView() {
		// Calls viewWillDisappear on the current top view before this one is shown.
		getViewManager().pushView(getView(), this);
	}

	/**
	 * Override this to return TRUE if this ViewController is should be
	 * recreated each time it appears.
	 * 
	 * @return FALSE if this ViewController is re-usable
	 */
	public boolean shouldBeRecreatedEachTimeOnScreen() {
		return false;
	}

	public void popToRootAndSetContentView() {
		getViewManager().popToRootAndPushView(getView(), this);
	}

	public void show() {
		this.getView().setVisibility(View.VISIBLE);
	}

	public void hide() {
		this.getView().setVisibility(View.GONE);
	}

	public int getLaoutResourceId() {
		return layoutResourceId;
	}

	public View getView() {
		return view;
	}

	public BriskViewManager getViewManager() {
		return viewManager;
	}

	public Activity getActivity() {
		return this.myActivity;
	}

	public void didUpdateToOrientation(int orientation) {
		// Only the controller on top of the stack applies the orientation, even though every
		// stacked controller is notified.
		if (shouldAutomaticalyRotateToCurrentOrientation() && isVisible()) {
			requestOrientation(orientation);
		}
	}

	/**
	 * Return TRUE if you need the system to call the requestOrientation(n)
	 * method when an orientation change occurs. Override
	 * didUpdateToOrientation(n) and return FALSE if you need to set the
	 * orientation yourself.
	 */
	public boolean shouldAutomaticalyRotateToCurrentOrientation() {
		return false;
	}

	public void requestOrientation(int orientation) {
		getActivity().setRequestedOrientation(orientation);
	}

	/**
	 * Called by the view manager
	 * 
	 * @param view
	 */
	public void viewWillAppear(View view) {
		// Reapplies the manager's stored orientation each time this view comes back on screen.
		if (shouldAutomaticalyRotateToCurrentOrientation()) {
			requestOrientation(viewManager.getOrientation());
		}
	}

	/**
	 * Called by the view manager
	 * 
	 * @param view
	 */
	public void viewWillDisappear(View view) {

	}

	/**
	 * Called by the view manager before the view is recreated from the xml
	 * resource
	 * 
	 * @param view
	 */
	public void viewWillRecreate(View view) {

	}

	/**
	 * Called by the view manager after the view is recreated from the xml
	 * resource.
	 * 
	 * @param view
	 */
	public void viewDidRecreate(View view) {

	}

	public boolean isVisible() {
		return viewManager.isVisible(this);
	}
}
