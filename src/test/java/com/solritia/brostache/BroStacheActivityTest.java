/*
 * Starts the launcher activity under Robolectric and checks that the home layout fills the content
 * view with five visible, image-bearing action buttons.
 */
package com.solritia.brostache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velvitec.framework.widget.ActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BroStacheActivityTest {

	@Test
	public void startsOnTheHomeScreenWithItsFiveButtons() {
		BroStacheActivity activity = Robolectric.setupActivity(BroStacheActivity.class);
		View content = activity.findViewById(android.R.id.content);
		// The home screen is recognised by the tag on the first child of the activity's content
		// frame.
		assertEquals("HOME VIEW", ((android.view.ViewGroup) content).getChildAt(0).getTag());
		for (int id : new int[] { R.id.choose_stache_button, R.id.redeem_code_button, R.id.help_button,
				R.id.yeah_dawg, R.id.share_button }) {
			View button = activity.findViewById(id);
			assertTrue(button instanceof ActionButton);
			assertTrue(button.isShown());
			// A non-null drawable shows that each button's image attribute was resolved after
			// onCreate set the styled attribute ids.
			assertTrue(((ActionButton) button).getDrawable() != null);
		}
	}
}
