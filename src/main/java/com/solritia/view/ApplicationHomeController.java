/*
 * Builds the home screen menu. initializeController looks up five action buttons in the inflated
 * view and registers this controller as their listener. onTouch then compares the touched view by
 * identity against each field and opens the matching screen through its controller, taken from the
 * Container singleton. One button has an unlockable look that is stored in preferences: its images
 * are swapped at init when the flag is already set, and again right after a tap sets it.
 */
package com.solritia.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.velvitec.framework.mvc.BriskViewManager;
import com.velvitec.framework.mvc.ViewController;
import com.velvitec.framework.widget.ActionButton;
import com.solritia.Container;
import com.solritia.brostache.R;

public class ApplicationHomeController extends ViewController {

	private ActionButton chooseStache;
	private ActionButton redeemCode;
	private ActionButton help;
	private ActionButton yeahDawg;
	private ActionButton share;

	public ApplicationHomeController(Activity activity, int layoutID, BriskViewManager viewManager) {
		super(activity, layoutID, viewManager);
	}

	@Override
	public void initializeController() {
		getView().setTag("HOME VIEW");
		chooseStache = (ActionButton) getView().findViewById(R.id.choose_stache_button);
		chooseStache.setActionListener(this);
		redeemCode = (ActionButton) getView().findViewById(R.id.redeem_code_button);
		redeemCode.setActionListener(this);
		help = (ActionButton) getView().findViewById(R.id.help_button);
		help.setActionListener(this);
		yeahDawg = (ActionButton) getView().findViewById(R.id.yeah_dawg);
		yeahDawg.setActionListener(this);
		// Restores the unlocked look on later launches, because the flag persists in preferences
		// but the button's images are set again each time.
		if(Container.getInstance().getPreferences().isYeadDawgUnlocked()) {
			unlockYeahDawg();
		}
		share = (ActionButton) getView().findViewById(R.id.share_button);
		share.setActionListener(this);
	}


	private void unlockYeahDawg() {
		// Both the selected and unselected images get the same drawable, so the button no longer
		// changes its look when pressed.
		yeahDawg.setUnSelectedImage(getActivity().getResources().getDrawable(R.drawable.yeah_dawg));
		yeahDawg.setSelectedImage(getActivity().getResources().getDrawable(R.drawable.yeah_dawg));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v == chooseStache) Container.getInstance().getStacheController().setActivityContentView();
		if(v == redeemCode) Container.getInstance().getRedeemController().setActivityContentView();
		if(v == help) Container.getInstance().getHelpController().setActivityContentView();
		// The order is navigate, then persist the flag, then swap the images, so the unlocked look
		// appears as soon as this button is first tapped.
		if(v == yeahDawg) {
			Container.getInstance().getYeahDawgController().setActivityContentView();
			Container.getInstance().getPreferences().unlockYeadDawg();
			unlockYeahDawg();
		}
		if(v == share) Container.getInstance().getShareViewController().setActivityContentView();
		// Returns true for every view, so each event delivered here counts as consumed.
		return true;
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
