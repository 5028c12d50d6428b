/*
 * Shows a portrait image that, when tapped, switches to a second image and plays a sound, then
 * returns to the first image after two seconds. A java.util.Timer waits out the delay on its own
 * thread, and the restore is posted to the handler created in initializeController.
 * startRecoveringTimer cancels any pending timer first, so repeated taps restart the two-second
 * wait.
 */
package com.solritia.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.velvitec.framework.mvc.BriskViewManager;
import com.velvitec.framework.mvc.ViewController;
import com.solritia.Container;
import com.solritia.brostache.R;

import java.util.Timer;
import java.util.TimerTask;

public class YeahDawgController extends ViewController{
	private Handler handler;
	/**
	 * At most one restore is pending at a time; null means none.
	 */
	private Timer recoveryTimer;
	private LinearLayout imageLayout;
	
	public YeahDawgController(Activity activity, int rootViewId, BriskViewManager viewManager) {
		super(activity, rootViewId, viewManager);
	}

	@Override
	public void initializeController() {
		handler = new Handler();
		getView().setTag("YEAH DAWG VIEW");
		imageLayout = (LinearLayout)getView().findViewById(R.id.yeah_dawg_view);
		imageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageLayout.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.yeah_dawg_big_2));
				Container.getInstance().getAudioManager().play(getActivity(),"audio/Yeah_Dawg_New.mp3");
				startRecoveringTimer();
			}
		});
	}
	
	public void menuPressed(View view){
		getViewManager().popView();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	@Override
	public void viewWillDisappear(View theView) {
		super.viewWillDisappear(theView);
		// viewWillAppear shows the first image again, so a pending restore is not needed.
		stopRecoveringTimer();
	}
	
	@Override
	public void viewWillAppear(View theView) {
		super.viewWillAppear(theView);
		requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Each appearance starts from the first image.
		imageLayout.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.yeah_dawg_big_1));
	}
	
	private void startRecoveringTimer(){
		stopRecoveringTimer();
		recoveryTimer = new Timer();
		recoveryTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Timer tasks run on the timer's thread, so the view change is posted through the
				// handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageLayout.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.yeah_dawg_big_1));
						// The task has run, so its timer's thread can end.
						stopRecoveringTimer();
					}
				});
			}
		}, 2000);
	}
	
	private void stopRecoveringTimer(){
		// Cancel drops the pending task and ends the timer's thread; with no timer, the call does
		// nothing.
		if(recoveryTimer!=null){
			recoveryTimer.cancel();
			recoveryTimer = null;
		}
	}
}
