/*
 * Sets up the screen shown after the staches unlock. It tags the view, gives the title and body a
 * typeface loaded from assets, and makes the continue button return to the stache controller
 * through popToRootAndSetContentView.
 */
package com.solritia.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velvitec.framework.mvc.BriskViewManager;
import com.velvitec.framework.mvc.ViewController;
import com.velvitec.framework.widget.ActionButton;
import com.solritia.Container;
import com.solritia.brostache.R;

public class StachesUnlockedViewController extends ViewController{
	
	public StachesUnlockedViewController(Activity activity, int rootViewId, BriskViewManager viewManager) {
		super(activity, rootViewId, viewManager);
	}

	@Override
	public void initializeController() {
		getView().setTag("STACHE UNLOCKED VIEW");
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Chalet_NewYorkNineteenSeventy.ttf");
		
		TextView title = (TextView)getView().findViewById(R.id.title);
		title.setTypeface(tf);
		
		TextView body = (TextView)getView().findViewById(R.id.body);
		body.setTypeface(tf);
		
		ActionButton button = (ActionButton)getView().findViewById(R.id.continue_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Container.getInstance().getStacheController().popToRootAndSetContentView();
			}
		});
	}
	
	/**
	 * Goes back one view in the view manager's stack.
	 */
	public void menuPressed(View view){
		getViewManager().popView();
	}
	
	@Override
	public boolean shouldAutomaticalyRotateToCurrentOrientation() {
		// This screen follows the current device orientation instead of requesting a fixed one.
		return true;
	}
		
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false, so touches are not consumed here and can reach the views, such as the
		// continue button.
		return false;
	}
	
	@Override
	public void viewWillDisappear(View theView) {
		super.viewWillDisappear(theView);
	}
	
	@Override
	public void viewWillAppear(View theView) {
		super.viewWillAppear(theView);
	}
}
