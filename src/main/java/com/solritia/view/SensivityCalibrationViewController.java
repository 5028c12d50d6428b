/*
 * Lets the user tune voice recognition sensitivity with a seek bar that runs from 0 to 100. Stored
 * sensitivities lie between -0.7 and -1.7, and the bar is inverted. progressForSensivity maps the
 * magnitude onto 0–100, and the bar shows 100 minus that value. Each change maps back through
 * sensivityForProgress and writes the result to both the static field on
 * VoiceRecognitionController and preferences.
 */
package com.solritia.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvitec.framework.mvc.BriskViewManager;
import com.velvitec.framework.mvc.ViewController;
import com.solritia.Container;
import com.solritia.brostache.R;
import com.solritia.controllers.VoiceRecognitionController;

public class SensivityCalibrationViewController extends ViewController {
	
	private SeekBar seekBar;

	public SensivityCalibrationViewController(Activity activity, int layoutID, BriskViewManager viewManager) {
		super(activity, layoutID, viewManager);
	}

	@Override
	public void initializeController() {
		getView().setTag("SENSIVITY VIEW");
		updateLabelsFonts();
		
		seekBar = (SeekBar) getView().findViewById(R.id.sensivity_bar);
		seekBar.setMax(100);
		int actualProgress = progressForSensivity(Container.getInstance().getPreferences().getSensitivity()); 
		// The listener is attached only after this, so setting the starting position does not
		// write the stored value back.
		seekBar.setProgress(100 - actualProgress);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Example: dragging to 30 gives sensivityForProgress(70), which is about -(0.01 ×
				// 70 + 0.7) = -1.4. The right end (100) gives -0.7 and the left end (0) gives
				// -1.7.
				float sensitivity = sensivityForProgress((100 - progress));
				VoiceRecognitionController.sensivity = sensitivity;
				Container.getInstance().getPreferences().setSensitivity(sensitivity);
			}
		});
		
	}
	
	private void updateLabelsFonts() {
		Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Chalet_NewYorkNineteenSeventy.ttf");
		TextView description = (TextView) getView().findViewById(R.id.description);
		description.setTypeface(customFont);
	}
	
	private int progressForSensivity(float sensivity) {
		float maxSensivityValue = Math.abs(-1.7f);
		float minSensivityValue = Math.abs(-0.7f);
		float targetValue = Math.abs(sensivity);
		float range = maxSensivityValue - minSensivityValue;
		// Example: a stored -1.2 has magnitude 1.2, so (1.2 − 0.7) / 1.0 × 100 is about 50. The
		// cast truncates, so float rounding can land one lower. Inputs outside the range give
		// results outside 0–100.
		int progress = (int)(((targetValue - minSensivityValue) / range) * 100);
		return progress;
	}
	
	private float sensivityForProgress(int progress) {
		float maxSensivityValue = Math.abs(-1.7f);
		float minSensivityValue = Math.abs(-0.7f);
		float range = maxSensivityValue - minSensivityValue;
		// The result is always made negative, so every stored value stays on the negative side.
		float sensivity = -Math.abs((range / 100) * (progress) + minSensivityValue);
		return sensivity;
	}
	
	public void menuPressed(View view) {
		getViewManager().popView();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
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


	@Override
	public boolean shouldAutomaticalyRotateToCurrentOrientation() {
		return true;
	}

}
