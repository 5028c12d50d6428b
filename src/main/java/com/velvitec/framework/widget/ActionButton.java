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
 * Configuration: 1. Create and id called BriskActionButton in your resource
 * 2. Copy this definition in your attrs.xml to generate an id which you will
 * search for in your R.java <declare-styleable name="BriskActionButton">
 * <attr name="srcSelected" format="reference" /> <attr name="srcUnSeleceted"
 * format="reference" /> </declare-styleable>
 */
public class ActionButton extends ImageView implements OnTouchListener {
	/**
	 * Stays at -1 until the app sets it; the constructor throws while any id is unset.
	 */
	public static int[] STYLED_ATTRIBUTE_ID = { -1, -1 };
	public static int SRC_SELECTED_IMAGEID = -1;
	public static int SRC_UNSELECTED_IMAGEID = -1;

	private Drawable selectedImage;
	private Drawable unSelectedImage;

	// Starts a thread and posts it to the handler
	private Handler myHandler = new Handler();

	protected OnTouchListener onTouchlistener;

	public ActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Only the first attribute id is checked, so the second may still be -1.
		if (STYLED_ATTRIBUTE_ID[0] == -1 || SRC_SELECTED_IMAGEID == -1 || SRC_UNSELECTED_IMAGEID == -1) {
			throw new RuntimeException("Not configured. See ActionButton.java for details");
		}

		final TypedArray result = context.obtainStyledAttributes(attrs, STYLED_ATTRIBUTE_ID);
		selectedImage = result.getDrawable(SRC_SELECTED_IMAGEID);
		unSelectedImage = result.getDrawable(SRC_UNSELECTED_IMAGEID);
		result.recycle();

		// The unselected image shows until the first press.
		setImageDrawable(unSelectedImage);
		setOnTouchListener(this);
	}

	public Drawable getSelectedImage() {
		return selectedImage;
	}

	public void setSelectedImage(Drawable selectedImage) {
		this.selectedImage = selectedImage;
	}

	public Drawable getUnSelectedImage() {
		return unSelectedImage;
	}

	public void setUnSelectedImage(Drawable unSelectedImage) {
		this.unSelectedImage = unSelectedImage;
		setImageDrawable(unSelectedImage);
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		// Only the down action is handled; move and up events do nothing here.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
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
						// An interrupt ends the delay early and the restore runs at once.
						Thread.sleep(250);
					} catch (InterruptedException e) {

					}

					// All the code here is executed on the UI thread
					myHandler.post(new Runnable() {
						public void run() {
							setImageDrawable(unSelectedImage);
							if (onTouchlistener != null) {
								// The listener gets a copy of the down event about 250 ms late, on
								// the handler thread.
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
		// Returning false leaves the event unconsumed, so other handlers still see it.
		return false;
	}

	public void setActionListener(OnTouchListener onTouchlistener) {
		this.onTouchlistener = onTouchlistener;
	}
}
