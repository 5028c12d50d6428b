package com.velvitec.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

/**
 * 
 * Configuration: set STYLED_ATTRIBUTE_ID and give the view the
 * srcSelectedBackground and srcUnSelectedBackground attributes; their values
 * are used as indexes into the styled attributes.
 */
public class ActionButtonWithImageAndLabel extends ImageView implements OnTouchListener {
	/**
	 * Still holds -1 entries unless the app sets it before inflation.
	 */
	public static int[] STYLED_ATTRIBUTE_ID = { -1, -1 };
	public static int SRC_SELECTED_BACKGROUNDID = -1;
	/**
	 * Reset by every instance from its own attributes, so the last-constructed button's values are
	 * kept.
	 */
	public static int SRC_UNSELECTED_BACKGROUNDID = -1;

	private Drawable selectedImage;
	private Drawable unSelectedImage;

	// Starts a thread and posts it to the handler
	private Handler myHandler = new Handler();

	protected OnTouchListener onTouchlistener;

	public ActionButtonWithImageAndLabel(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Missing attributes read as -1, which makes the check below throw.
		SRC_SELECTED_BACKGROUNDID = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.solritia",
				"srcSelectedBackground", -1);
		SRC_UNSELECTED_BACKGROUNDID = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.solritia",
				"srcUnSelectedBackground", -1);

		System.out.println("SRC_SELECTED_BACKGROUNDID: " + SRC_SELECTED_BACKGROUNDID);
		System.out.println("SRC_UNSELECTED_BACKGROUNDID: " + SRC_UNSELECTED_BACKGROUNDID);

		if (SRC_SELECTED_BACKGROUNDID == -1 || SRC_UNSELECTED_BACKGROUNDID == -1) {
			throw new RuntimeException("Not configured. See ActionButtonWithImageAndLabel.java for details");
		}

		final TypedArray result = context.obtainStyledAttributes(attrs, STYLED_ATTRIBUTE_ID);
		// The attribute values are used as indexes into STYLED_ATTRIBUTE_ID, so each must be a
		// valid position in that array.
		selectedImage = result.getDrawable(SRC_SELECTED_BACKGROUNDID);
		unSelectedImage = result.getDrawable(SRC_UNSELECTED_BACKGROUNDID);
		result.recycle();

		setImageDrawable(unSelectedImage);
		setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Shows the selected image at once; a worker thread restores the unselected image.
			setImageDrawable(selectedImage);
			// The framework recycles the event once dispatch ends, so the listener gets a copy.
			final MotionEvent pressEvent = MotionEvent.obtain(event);

			// Thread before posting to the handler
			// 1. Change the image to the selected image
			// 2. Change the image back to the unselected one after a delay
			// 3. Notify the touch listeners
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Delays the revert by 250 ms off the UI thread; an interrupt shortens the
						// delay.
						Thread.sleep(250);
					} catch (InterruptedException e) {

					}

					// All the code here is executed on the UI thread
					myHandler.post(new Runnable() {
						public void run() {
							// The image is restored before the listener runs, so the listener sees
							// the unselected state.
							setImageDrawable(unSelectedImage);
							if (onTouchlistener != null) {
								// The copy of the down event arrives after the press, so it may no
								// longer match the current touch.
								onTouchlistener.onTouch(v, pressEvent);
							} else {
								System.out.println("No Touch listener!");
							}
							pressEvent.recycle();
						}
					});
				}
			}).start();

		}
		// The event is not consumed, so other touch handling on the view still runs.
		return false;
	}

	public void setActionListener(OnTouchListener onTouchlistener) {
		this.onTouchlistener = onTouchlistener;
	}
}
