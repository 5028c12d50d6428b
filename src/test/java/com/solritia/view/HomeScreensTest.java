/*
 * Drives the activity's home screen through Robolectric: redeeming codes, the links and buttons on
 * the redeem page, help, the yeah dawg picture and sound, the exit menu item and keeping
 * preferences across a restart. setUp builds and starts a fresh BroStacheActivity before each
 * test. The helpers look views up in the screen that Screens.top() returns, and compare the HTML
 * last loaded into a WebView with the asset file it should come from. Screen changes are checked
 * through Screens.topTag strings such as "HOME VIEW", and unlock state through Container's
 * Preferences, so each step runs as press, act, idle, then assert.
 */
package com.solritia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solritia.Container;
import com.solritia.Screens;
import com.solritia.brostache.BroStacheActivity;
import com.solritia.brostache.R;
import com.solritia.controllers.VoiceRecognitionController;
import com.solritia.preferences.Preferences;
import com.solritia.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
	/**
	 * Reassigned by tests that rebuild the activity, so later app.get() calls reach the new
	 * instance.
	 */
	private ActivityController<BroStacheActivity> app;

	@Before
	public void setUp() {
		app = Robolectric.buildActivity(BroStacheActivity.class).setup();
	}

	/**
	 * Searches only the top screen's view, so an id that exists only on a screen underneath gives
	 * null.
	 */
	private static View view(int id) {
		return Screens.top().findViewById(id);
	}

	private static String loadedHtml(int webViewId) {
		// The shadow records only loadData calls, and data is the HTML string passed in; a page
		// loaded another way would not show here.
		return shadowOf((WebView) view(webViewId)).getLastLoadData().data;
	}

	private String asset(String path) {
		// Reads the asset's text through the activity, giving the expected page for the WebView
		// checks.
		return FileUtils.getFileFromAssets(app.get(), path);
	}

	/**
	 * Types the code, clicks submit and returns the most recent dialog Robolectric recorded; that
	 * is null when no dialog was shown in this test, as after a valid code.
	 */
	private AlertDialog submit(String code) {
		((EditText) view(R.id.redeem_code)).setText(code);
		view(R.id.redeem_submit_button).performClick();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aWrongOrEmptyCodeShowsTheInvalidCodeAlertAndUnlocksNothing() throws Exception {
		Screens.press(app.get().findViewById(R.id.redeem_code_button));
		AlertDialog alert = submit("cat");
		assertTrue(alert.isShowing());
		assertEquals(app.get().getString(R.string.invalid_code_alert_body), shadowOf(alert).getMessage());
		// Focus is moved away first, so the later hasFocus check proves that closing the alert
		// gives focus back to the code field.
		view(R.id.redeem_code).clearFocus();
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Screens.idle();
		assertFalse(alert.isShowing());
		assertTrue(view(R.id.redeem_code).hasFocus());

		// An empty code is closed through the negative button, and afterwards nothing is unlocked
		// and the unlock pitch stays visible.
		alert = submit("");
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		assertFalse(alert.isShowing());
		assertFalse(Container.getInstance().getPreferences().isUnlocked());
		assertEquals(View.VISIBLE, view(R.id.unlock_more_body_layout).getVisibility());
	}

	@Test
	public void theCodeDawgUnlocksTheStachesAndCheckoutShowsThem() throws Exception {
		Screens.press(app.get().findViewById(R.id.redeem_code_button));
		assertEquals(asset("htmls/redeem_text.html"), loadedHtml(R.id.redeem_more_body));
		// The mixed-case "DaWg" is accepted, and null proves no alert was raised for it.
		assertEquals(null, submit("DaWg"));
		assertTrue(Container.getInstance().getPreferences().isUnlocked());
		assertEquals(View.GONE, view(R.id.unlock_more_body_layout).getVisibility());
		assertEquals(View.GONE, view(R.id.unlock_more_title_layout).getVisibility());
		assertEquals(app.get().getString(R.string.redeem_more_title_unlocked),
				((TextView) view(R.id.redeem_more_title)).getText().toString());
		// After unlocking, the same WebView is reloaded with the unlocked page.
		assertEquals(asset("htmls/redeem_text_unlocked.html"), loadedHtml(R.id.redeem_more_body));
		assertEquals(View.VISIBLE, view(R.id.check_out_staches_layout).getVisibility());

		view(R.id.checkout_button).performClick();
		assertEquals("STACHE VIEW", Screens.topTag());
		// The stache screen is left open at the end, and this class has no @After, so the view
		// manager is told the app paused here.
		Container.getInstance().getViewManager().appPaused();
	}

	@Test
	public void theRedeemLinksShareAndMenuButtonsLeadOn() throws Exception {
		Screens.press(app.get().findViewById(R.id.redeem_code_button));
		view(R.id.glove_box_layout).performClick();
		// getNextStartedActivity takes the next unread intent off the shadow's list, so each link
		// click is checked against its own intent.
		Intent intent = shadowOf(app.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://m.insurer.example/landingpage/gloveboxQR.php", intent.getDataString());
		view(R.id.get_a_quote_layout).performClick();
		// Only the source parameter of the quote link is checked, not its full address.
		assertTrue(shadowOf(app.get()).getNextStartedActivity().getDataString().contains("source=Brostache"));

		view(R.id.share_button).performClick();
		assertEquals("SHARE VIEW", Screens.topTag());
		view(R.id.menu_button).performClick();
		assertEquals("HOME VIEW", Screens.topTag());
		// The menu button on the redeem page also returns straight home.
		Screens.press(app.get().findViewById(R.id.redeem_code_button));
		view(R.id.menu_button).performClick();
		assertEquals("HOME VIEW", Screens.topTag());
	}

	@Test
	public void helpShowsItsPageUnderItsTitleInTheAppFont() throws Exception {
		Screens.press(app.get().findViewById(R.id.help_button));
		assertEquals("HELP VIEW", Screens.topTag());
		assertEquals(asset("htmls/help.html"), loadedHtml(R.id.help_text));
		Typeface font = ((TextView) view(R.id.help_title)).getTypeface();
		assertNotNull(font);
		// A typeface other than the default shows the title was given the app's own font.
		assertNotEquals(Typeface.DEFAULT, font);
		view(R.id.menu_button).performClick();
		assertEquals("HOME VIEW", Screens.topTag());
	}

	/**
	 * Identifies the image by the resource id Robolectric recorded when the drawable was loaded.
	 */
	private int homeYeahDawgImage() {
		ImageView button = (ImageView) app.get().findViewById(R.id.yeah_dawg);
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void yeahDawgShowsItsSecondImageAndPlaysTheSoundOnATap() throws Exception {
		// Before the yeah dawg screen is visited, the home button shows some image other than
		// R.drawable.yeah_dawg.
		assertNotEquals(R.drawable.yeah_dawg, homeYeahDawgImage());
		Screens.press(app.get().findViewById(R.id.yeah_dawg));
		assertEquals("YEAH DAWG VIEW", Screens.topTag());
		View picture = view(R.id.yeah_dawg_view);
		assertEquals(R.drawable.yeah_dawg_big_1, shadowOf(picture.getBackground()).getCreatedFromResId());
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every MediaPlayer source is reported as 600 ms long with no preparation delay, so
		// playback reaches its end within the one second idled below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
		// Registered before the tap so the player the tap creates is caught.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		picture.performClick();
		assertEquals(R.drawable.yeah_dawg_big_2, shadowOf(picture.getBackground()).getCreatedFromResId());
		assertTrue(players.get(0).isReallyPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		// Waits in real time, not looper time, before idling; the first image is expected back
		// after this pause.
		Thread.sleep(2100);
		Screens.idle();
		assertEquals(R.drawable.yeah_dawg_big_1, shadowOf(picture.getBackground()).getCreatedFromResId());
		view(R.id.menu_button).performClick();
		assertEquals("HOME VIEW", Screens.topTag());
		// Visiting the screen changes the home button to the yeah_dawg image.
		assertEquals(R.drawable.yeah_dawg, homeYeahDawgImage());

		// A newly built activity still shows that image, so the change outlives the activity that
		// made it.
		app = Robolectric.buildActivity(BroStacheActivity.class).setup();
		assertEquals(R.drawable.yeah_dawg, homeYeahDawgImage());
	}

	@Test
	public void theExitMenuItemFinishesTheActivity() {
		shadowOf(app.get()).clickMenuItem(R.id.menu_item_exit);
		assertTrue(app.get().isFinishing());
	}

	@Test
	public void thePreferencesSurviveARestart() {
		Preferences preferences = Container.getInstance().getPreferences();
		preferences.unlockStaches();
		preferences.unlockYeadDawg();
		// The stored value must come back exactly, hence the zero delta in the checks below.
		preferences.setSensitivity(-1.2f);
		// The full teardown runs before a new activity is built, so the values must survive the
		// old activity being destroyed.
		app.pause().stop().destroy();
		app = Robolectric.buildActivity(BroStacheActivity.class).setup();
		preferences = Container.getInstance().getPreferences();
		assertTrue(preferences.isUnlocked());
		assertTrue(preferences.isYeadDawgUnlocked());
		assertEquals(-1.2f, preferences.getSensitivity(), 0f);
		// The new activity also hands the stored value to VoiceRecognitionController's static
		// sensivity field.
		assertEquals(-1.2f, VoiceRecognitionController.sensivity, 0f);
	}
}
