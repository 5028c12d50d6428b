/*
 * Shows a static help page. initializeController applies the asset font to the title, wires the
 * menu button to pop this view off the view manager's stack, and loads an HTML asset into a
 * WebView with a transparent background. Each appearance asks for portrait orientation.
 */
package com.solritia.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velvitec.framework.mvc.BriskViewManager;
import com.velvitec.framework.mvc.ViewController;
import com.velvitec.framework.widget.ActionButton;
import com.solritia.brostache.R;
import com.solritia.utils.FileUtils;

public class HelpController extends ViewController {

	/**
	 * Passed to WebView.loadData as the MIME type and character encoding of the help HTML.
	 */
	private static final String DATA_TYPE = "text/html";
	private static final String DATA_ENCODING = "utf-8";

	private WebView helpView;

	public HelpController(Activity activity, int layoutID, BriskViewManager viewManager) {
		super(activity, layoutID, viewManager);
	}

	@Override
	public void initializeController() {
		getView().setTag("HELP VIEW");

		Typeface customFont = Typeface
		        .createFromAsset(getActivity()
		                .getAssets(), "fonts/Chalet_NewYorkNineteenSeventy.ttf");
		TextView helpTitle = (TextView) getView().findViewById(R.id.help_title);
		helpTitle.setTypeface(customFont);
		
		ActionButton menuButton = (ActionButton) getView().findViewById(R.id.menu_button);
		menuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getViewManager().popView();
			}
		});
		String helpText = FileUtils.getFileFromAssets(getActivity(), "htmls/help.html");
		helpView = (WebView) getView().findViewById(R.id.help_text);
		// Zero is a fully transparent color, so the layout's background shows behind the page.
		helpView.setBackgroundColor(0);
		helpView.loadData(helpText, DATA_TYPE, DATA_ENCODING);
	}
	
	/**
	 * Has the same effect as the menu button's click listener: it pops this view from the view
	 * manager.
	 */
	public void menuPressed(View view) {
		getViewManager().popView();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false, so touch events passed here are not consumed.
		return false;
	}

	@Override
	public void viewWillDisappear(View theView) {
		super.viewWillDisappear(theView);
	}

	@Override
	public void viewWillAppear(View theView) {
		super.viewWillAppear(theView);
		// Portrait is requested again on every appearance, not only once at init.
		requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

}
