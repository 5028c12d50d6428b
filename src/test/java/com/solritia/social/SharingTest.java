/*
 * Runs the sharing flows through the real activity and screens, with Robolectric standing in for
 * the network state, dialogs and log. Posts are counted from log messages under the "Facebook" and
 * "Twitter" tags. The tests check what each tap does offline and online, where the screen stack
 * ends up, and that authorization survives a fresh start of the activity.
 */
package com.solritia.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solritia.Container;
import com.solritia.Screens;
import com.solritia.brostache.BroStacheActivity;
import com.solritia.brostache.R;
import com.solritia.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {
	private ActivityController<BroStacheActivity> app;

	@Before
	public void setUp() {
		// Builds the activity through its full start-up, so Container.initialize has run and the
		// home screen is shown.
		app = Robolectric.buildActivity(BroStacheActivity.class).setup();
	}

	@After
	public void leaveTheScreen() {
		// Pauses the view manager by hand as onPause would, because each test leaves its activity
		// running.
		Container.getInstance().getViewManager().appPaused();
	}

	/**
	 * Sets both mobile and wifi to the same state, so the app sees fully online or fully offline.
	 */
	private void setOnline(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) app.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true,
					online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		}
	}

	/**
	 * Collects the messages logged under the given tag in order; each logged message is treated as
	 * one post.
	 */
	private static List<String> posts(String tag) {
		List<String> posts = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			posts.add(item.msg);
		}
		return posts;
	}

	/**
	 * Clicks a view on the screen at the top of the stack, then runs the main looper so the
	 * click's work finishes.
	 */
	private static void tap(int id) {
		Screens.top().findViewById(id).performClick();
		Screens.idle();
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Clicks one button of the most recent dialog and runs the looper.
	 */
	private static void answer(int button) {
		latestDialog().getButton(button).performClick();
		Screens.idle();
	}

	@Test
	public void facebookUnlocksPostsOnceAuthorizedAndShowsTheUnlockedScreenOnce() throws Exception {
		String feed = "feed I just got a mustache mouth! | Get Example Brostache"
				+ " | http://social.insurer.example/brostache/app.php?ref=nf";
		Screens.press(app.get().findViewById(R.id.share_button));
		// Going offline before the first Facebook tap shows that the unlock and the switch to the
		// unlocked share screen happen even though nothing is posted and no login happens.
		setOnline(false);
		tap(R.id.facebook_button);
		assertTrue(Container.getInstance().getPreferences().isUnlocked());
		assertEquals(R.drawable.brostache_share_unlocked, shadowOf(((ImageView) Screens.top()
				.findViewById(R.id.staches_image)).getDrawable()).getCreatedFromResId());
		assertEquals(app.get().getString(R.string.share_title_unlocked),
				((TextView) Screens.top().findViewById(R.id.title_text)).getText().toString());
		assertEquals(FileUtils.getFileFromAssets(app.get(), "htmls/share_unlocked_text.html"),
				shadowOf((WebView) Screens.top().findViewById(R.id.body_text)).getLastLoadData().data);
		assertEquals(app.get().getString(R.string.no_connection), shadowOf(latestDialog()).getMessage());
		assertFalse(Container.getInstance().getFacebookManager().isAuthorized());
		assertEquals(0, posts("Facebook").size());

		// Once online, the same tap authorizes, posts the first feed message and shows the
		// unlocked screen; continue then leads to the stache screen.
		setOnline(true);
		tap(R.id.facebook_button);
		assertTrue(Container.getInstance().getFacebookManager().isAuthorized());
		assertTrue(posts("Facebook").contains(feed));
		assertEquals("STACHE UNLOCKED VIEW", Screens.topTag());
		tap(R.id.continue_button);
		assertEquals("STACHE VIEW", Screens.topTag());

		// A later tap from the stache screen adds exactly one post with a different caption and
		// stays on that screen.
		int postsBefore = posts("Facebook").size();
		tap(R.id.facebook_button);
		assertEquals(postsBefore + 1, posts("Facebook").size());
		assertTrue(posts("Facebook").get(postsBefore).contains("| Get Mustache Mouth |"));
		assertEquals("STACHE VIEW", Screens.topTag());

		// The saved session is restored on the next start.
		app.pause();
		// A new activity makes a new Container, whose Facebook manager must restore the saved
		// session.
		app = Robolectric.buildActivity(BroStacheActivity.class).setup();
		assertTrue(Container.getInstance().getFacebookManager().isAuthorized());
	}

	@Test
	public void aLoginAfterARestartPostsOnceWithTheAppsFacebookId() throws Exception {
		Screens.press(app.get().findViewById(R.id.share_button));
		app.pause();
		// After a restart, exactly one post is expected: initialize released the session listener
		// of the previous Container's Facebook manager, if one had been made.
		app = Robolectric.buildActivity(BroStacheActivity.class).setup();
		Screens.press(app.get().findViewById(R.id.share_button));
		setOnline(true);
		tap(R.id.facebook_button);
		assertEquals(1, posts("Facebook").size());
		// The saved session token begins with the app id held in Container and a colon.
		assertTrue(app.get().getSharedPreferences("facebook-session", Context.MODE_PRIVATE)
				.getString("access_token", "").startsWith("BROSTACHE_FACEBOOK_APP_ID:"));
	}

	@Test
	public void twitterAuthorizesThenSendsTheTypedTextUnlessCancelled() throws Exception {
		Screens.press(app.get().findViewById(R.id.choose_stache_button));
		// Offline, a Twitter tap only shows the no-connection dialog.
		setOnline(false);
		tap(R.id.twitter_button);
		assertEquals(app.get().getString(R.string.no_connection), shadowOf(latestDialog()).getMessage());

		setOnline(true);
		// Online, the tap authorizes and opens a message dialog filled with the placeholder text;
		// cancelling posts nothing and stays on the stache screen.
		tap(R.id.twitter_button);
		assertTrue(Container.getInstance().getTwitterManager().isAuthorized());
		EditText message = (EditText) latestDialog().findViewById(R.id.twit_message);
		assertEquals(app.get().getString(R.string.facebook_placeholder_text), message.getText().toString());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, posts("Twitter").size());
		assertEquals("STACHE VIEW", Screens.topTag());

		tap(R.id.twitter_button);
		((EditText) latestDialog().findViewById(R.id.twit_message)).setText("Look at me");
		// Sending from the stache screen posts the typed text with a hashtag and link, then shows
		// the unlocked screen.
		answer(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("[tweet Look at me #brostache http://link.example/stache]", posts("Twitter").toString());
		assertEquals("STACHE UNLOCKED VIEW", Screens.topTag());

		// Pops back to the stache screen so that the share button there leads to the share screen.
		Container.getInstance().getViewManager().popView();
		tap(R.id.share_button);
		tap(R.id.twitter_button);
		answer(DialogInterface.BUTTON_NEUTRAL);
		// Sent from the share screen, the text is fixed rather than typed, and the share screen
		// stays on top.
		assertEquals("tweet I just got a mustache mouth! #brostache http://bit.ly/jTU1Ah", posts("Twitter").get(1));
		assertEquals("SHARE VIEW", Screens.topTag());

		// Twitter authorization is still reported after a fresh start.
		app = Robolectric.buildActivity(BroStacheActivity.class).setup();
		assertTrue(Container.getInstance().getTwitterManager().isAuthorized());
	}
}
