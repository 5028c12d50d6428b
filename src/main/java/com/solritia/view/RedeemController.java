/*
 * Drives the redeem screen, where a typed code unlocks the staches flag stored in preferences.
 * initializeController sets the fonts, wires the menu, share, two external-link layouts, submit
 * and checkout actions, and looks up the layouts those actions change. viewWillAppear then asks
 * for portrait and calls updateViewToCurrentState, which picks the locked or unlocked HTML text
 * and hides the code entry once unlocked. The submit listener reads redeemCode and
 * checkoutStachesLayout, which are assigned further down in initializeController; this works
 * because clicks only arrive after initialization has finished.
 */
package com.solritia.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvitec.framework.mvc.BriskViewManager;
import com.velvitec.framework.mvc.ViewController;
import com.velvitec.framework.widget.ActionButton;
import com.solritia.Container;
import com.solritia.brostache.R;
import com.solritia.utils.FileUtils;

/**
 * Controller for the activity view used to redeem Brostache items 
 */
public class RedeemController extends ViewController {
	
	private LinearLayout gloveBoxLayout;
	private LinearLayout getAQuoteLayout;
	private ActionButton submitButton;
	private ActionButton menuButton;
	private ActionButton shareButton;
	private ActionButton checkoutButton;
	private EditText redeemCode;
	private LinearLayout codeInputLayout;
	private LinearLayout unlockMoreTitleLayout;
	private LinearLayout checkoutStachesLayout;
	private WebView moreBody;
	
	/**
	 * Basic constructor for the class.
	 * Regards to brisk framework views.
	 * 
	 * @param activity
	 * @param layoutID
	 * @param viewManager
	 */
	public RedeemController(Activity activity, int layoutID, BriskViewManager viewManager) {
		super(activity, layoutID, viewManager);
	}

	@Override
	public void initializeController() {
		getView().setTag("Redeem Main View");
		updateLabelsFonts();
		
		menuButton = (ActionButton) getView().findViewById(R.id.menu_button);
		menuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getViewManager().popView();
			}
		});
		
		shareButton = (ActionButton) getView().findViewById(R.id.share_button);
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches to the share screen through its controller in the Container, using
				// popToRootAndSetContentView rather than the plain setActivityContentView the home
				// menu uses.
				Container.getInstance().getShareViewController().popToRootAndSetContentView();
			}
		});
		
		gloveBoxLayout = (LinearLayout) getView().findViewById(R.id.glove_box_layout);
		getAQuoteLayout = (LinearLayout) getView().findViewById(R.id.get_a_quote_layout);
		
		// Both link layouts open their address through openUrl, which leaves it to whichever app
		// handles ACTION_VIEW.
		gloveBoxLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openUrl("http://m.insurer.example/landingpage/gloveboxQR.php");
			}
		});
		
		getAQuoteLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openUrl("http://m.insurer.example/landingpage/master.php?source=Brostache&desc=BrostacheEnvoy&target=envoy&appStore=android&id=1002");
			}
		});
		
		submitButton = (ActionButton) getView().findViewById(R.id.redeem_submit_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The typed text is compared with one fixed code, ignoring case, so any casing is
				// accepted. Empty or other text goes to the invalid-code dialog.
				if("dawg".equalsIgnoreCase(redeemCode.getText().toString())) {
					// Unlocking happens only once. Entering the code again when already unlocked
					// just hides the keyboard.
					if(!Container.getInstance().getPreferences().isUnlocked()) {
						Container.getInstance().getPreferences().unlockStaches();
						// Order matters here: updateViewToCurrentState hides the checkout layout,
						// so it must be shown after that call. This makes the checkout prompt
						// appear only right after a fresh unlock.
						updateViewToCurrentState();
						checkoutStachesLayout.setVisibility(View.VISIBLE);
					}
					InputMethodManager imm = (InputMethodManager)getActivity().
							getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(redeemCode.getWindowToken(), 0);
				} else {
					// Invalid code: the dialog's neutral button refocuses the field and reopens
					// the keyboard for another try, while the negative button closes the dialog
					// and hides the keyboard.
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.invalid_code_alert_title).setMessage(R.string.invalid_code_alert_body).setCancelable(true).setNeutralButton(R.string.try_again, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							redeemCode.requestFocus();
							InputMethodManager imm = (InputMethodManager)getActivity().
									getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(redeemCode, 0);
						}
					}).setNegativeButton(R.string.ok_text, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							InputMethodManager imm = (InputMethodManager)getActivity().
									getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(redeemCode.getWindowToken(), 0);
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			}
		});
		
		redeemCode = (EditText) getView().findViewById(R.id.redeem_code);
		codeInputLayout = (LinearLayout) getView().findViewById(R.id.unlock_more_body_layout);
		unlockMoreTitleLayout = (LinearLayout) getView().findViewById(R.id.unlock_more_title_layout);
		checkoutStachesLayout = (LinearLayout) getView().findViewById(R.id.check_out_staches_layout);
		checkoutButton = (ActionButton) getView().findViewById(R.id.checkout_button);
		checkoutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Container.getInstance().getStacheController().popToRootAndSetContentView();
			}
		});
	}
	
	private void updateViewToCurrentState() {
		// Resets the checkout prompt first, so on each appearance it stays hidden unless the
		// submit handler shows it afterwards.
		checkoutStachesLayout.setVisibility(View.GONE);
		
		// Nothing here reverses the unlocked state. Once preferences report unlocked, the
		// code-entry layouts stay gone and the title switches to its unlocked text.
		if(Container.getInstance().getPreferences().isUnlocked()) {
			hideUnlockCodeLayouts();
			TextView redeemMoreTitle = (TextView) getView().findViewById(R.id.redeem_more_title);
			redeemMoreTitle.setText(R.string.redeem_more_title_unlocked);		
		}
		
		String moreTextfile;
		if(Container.getInstance().getPreferences().isUnlocked()) {
			moreTextfile = "htmls/redeem_text_unlocked.html";
		} else {
			moreTextfile = "htmls/redeem_text.html";
		}
		
		// The file is read from assets on every call, so the page matches the current unlock state
		// each time the view appears or a code is redeemed.
		String moreText = FileUtils.getFileFromAssets(getActivity(), moreTextfile);
		moreBody = (WebView) getView().findViewById(R.id.redeem_more_body);
		moreBody.setBackgroundColor(0);
		moreBody.loadData(moreText, "text/html", "utf-8");
		moreBody.reload();
	}
	
	private void hideUnlockCodeLayouts() {
		codeInputLayout.setVisibility(View.GONE);
		unlockMoreTitleLayout.setVisibility(View.GONE);
	}
	
	private void updateLabelsFonts() {
		// The same font asset is applied to all six titles of this layout.
		Typeface customFont = Typeface
		        .createFromAsset(getActivity()
		                .getAssets(), "fonts/Chalet_NewYorkNineteenSeventy.ttf");
		TextView unlockTitle = (TextView) getView().findViewById(R.id.redeem_unlock_more_title);
		unlockTitle.setTypeface(customFont);
		TextView getMoreTitle = (TextView) getView().findViewById(R.id.redeem_code_title);
		getMoreTitle.setTypeface(customFont);
		TextView redeemMoreTitle = (TextView) getView().findViewById(R.id.redeem_more_title);
		redeemMoreTitle.setTypeface(customFont);
		TextView linkTitleOne = (TextView) getView().findViewById(R.id.link_title_1);
		linkTitleOne.setTypeface(customFont);
		TextView linkTitleTwo = (TextView) getView().findViewById(R.id.link_title_2);
		linkTitleTwo.setTypeface(customFont);
		TextView unlockSuccessTitle = (TextView) getView().findViewById(R.id.unlock_success_title);
		unlockSuccessTitle.setTypeface(customFont);

	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Returns true, marking every touch event passed here as consumed.
		return true;
	}

	@Override
	public void viewWillDisappear(View theView) {
		super.viewWillDisappear(theView);
	}

	@Override
	public void viewWillAppear(View theView) {
		super.viewWillAppear(theView);
		// Portrait is requested on each appearance, and automatic rotation is turned off below,
		// which keeps this screen in portrait.
		requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		updateViewToCurrentState();
	}

	@Override
	public boolean shouldAutomaticalyRotateToCurrentOrientation() {
		return false;
	}
	
	private void openUrl(String url) {
		// Builds an ACTION_VIEW intent from the parsed address and starts it from the hosting
		// activity. If no app can handle it, startActivity throws ActivityNotFoundException.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		getActivity().startActivity(i);
	}


}
