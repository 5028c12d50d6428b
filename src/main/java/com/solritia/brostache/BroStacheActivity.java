package com.solritia.brostache;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.velvitec.framework.MenuManager;
import com.velvitec.framework.widget.ActionButton;
import com.solritia.Container;
import com.solritia.utils.SolritiaMenuManager;
import com.solritia.view.ApplicationHomeController;

/**
 * Launcher activity: configures the framework, starts the Container and shows the home screen,
 * then forwards the menu, life cycle and activity results to the parts that handle them.
 */
public class BroStacheActivity extends Activity {
	private MenuManager menuManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ActionButton refuses to inflate until it knows its styled attributes.
		ActionButton.STYLED_ATTRIBUTE_ID = R.styleable.BriskActionButton;
		ActionButton.SRC_SELECTED_IMAGEID = R.styleable.BriskActionButton_srcSelected;
		ActionButton.SRC_UNSELECTED_IMAGEID = R.styleable.BriskActionButton_srcUnSeleceted;

		// This must come before the home screen is built, which takes its view manager from the
		// Container.
		Container.initialize(this);
		menuManager = new SolritiaMenuManager(this, R.menu.main_menu);
		// Not kept in a field; it installs its layout as the activity's content view.
		new ApplicationHomeController(this, R.layout.home, Container.getInstance().getViewManager())
				.setActivityContentView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menuManager.createMenu(menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menuManager.prepareMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		menuManager.handleMenuSelection(item);
		// Returns true for every item, handled or not.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The view manager hears of resume and pause only after the framework's own handling.
		Container.getInstance().getViewManager().appResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Container.getInstance().getViewManager().appPaused();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the Facebook manager, whatever the request code. The first result
		// creates the manager if nothing has yet.
		Container.getInstance().getFacebookManager().authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * The android:onClick of the menu buttons whose screens look no button up; goes back one
	 * screen.
	 */
	public void menuPressed(View view) {
		Container.getInstance().getViewManager().popView();
	}
}
