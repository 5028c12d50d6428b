/*
 * Inflates one fixed menu resource into a given Menu with the activity's inflater. Subclasses may
 * override the empty prepare and selection hooks to adjust items or react to choices.
 */
package com.velvitec.framework;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public abstract class MenuManager {
	protected int menuResourceId;
	protected Activity activity;

	public MenuManager(Activity activity, int menuResourceId) {
		this.activity = activity;
		this.menuResourceId = menuResourceId;
	}

	public void createMenu(Menu menu) {
		MenuInflater inflater = activity.getMenuInflater();
		// Inflating adds the resource's items to the menu passed in.
		inflater.inflate(menuResourceId, menu);
	}

	public void prepareMenu(Menu menu) {
		// Override if necessary
	}

	public void handleMenuSelection(MenuItem menuItem) {
		// Override if necessary
	}
}
