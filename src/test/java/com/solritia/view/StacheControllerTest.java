/*
 * Exercises the stache screen: the mouth gallery drawn by OpenGLRenderer, swiping between pages 0
 * to 3, the microphone moving the mouth, and the sensitivity bar. setUp replaces the microphone
 * with a source that fills every read with one constant sample taken from amplitude, and records
 * each AudioRecord made, so a test sets amplitude and waits until the mouth Group's current frame
 * matches. openStaches opens the screen and calls the renderer's surface callbacks itself with a
 * GL that records each call in glCalls, so drawing can be checked as text. Private fields such as
 * mRenderer, bitmap and current are read through ReflectionHelpers, so renaming them breaks these
 * tests.
 */
package com.solritia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.AudioRecord;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.solritia.Container;
import com.solritia.Screens;
import com.solritia.brostache.BroStacheActivity;
import com.solritia.brostache.R;
import com.solritia.controllers.VoiceRecognitionController;
import com.solritia.opengl.mesh.Group;
import com.solritia.opengl.mesh.Mesh;
import com.solritia.opengl.mesh.SimplePlane;
import com.solritia.opengl.renderer.OpenGLRenderer;
import com.solritia.preferences.Preferences;
import com.solritia.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StacheControllerTest {
	/**
	 * Atomic because the recorder source reads it on the microphone thread while tests set it on
	 * the test thread.
	 */
	private final AtomicInteger amplitude = new AtomicInteger();
	/**
	 * Copy-on-write since recorders may be added from another thread while a test reads the last
	 * one.
	 */
	private final List<AudioRecord> recorders = new java.util.concurrent.CopyOnWriteArrayList<AudioRecord>();
	private ActivityController<BroStacheActivity> app;
	/**
	 * Text of each GL call made through the recording GL handed to the renderer.
	 */
	private final List<String> glCalls = new ArrayList<String>();

	@Before
	public void setUp() {
		// The microphone hears a constant sound of the given amplitude.
		ShadowAudioRecord.setSourceProvider(record -> {
			recorders.add(record);
			return new ShadowAudioRecord.AudioRecordSource() {
				public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
					// Fills exactly the requested span and reports all of it read, so every read
					// returns a full buffer at one level.
					java.util.Arrays.fill(data, offset, offset + size, (short) amplitude.get());
					return size;
				}
			};
		});
		app = Robolectric.buildActivity(BroStacheActivity.class).setup();
	}

	@After
	public void leaveTheScreen() {
		// Stops the microphone and frame threads of a screen that a test leaves open.
		Container.getInstance().getViewManager().appPaused();
	}

	private OpenGLRenderer openStaches() throws Exception {
		Screens.press(app.get().findViewById(R.id.choose_stache_button));
		assertEquals("STACHE VIEW", Screens.topTag());
		// The surface callbacks are called here directly with a 480 by 320 surface; that width is
		// the page spacing checked in the draw test.
		OpenGLRenderer renderer = ReflectionHelpers.getField(glView(), "mRenderer");
		renderer.onSurfaceCreated(Screens.recordingGl(glCalls), null);
		renderer.onSurfaceChanged(Screens.recordingGl(glCalls), 480, 320);
		return renderer;
	}

	private GLSurfaceView glView() {
		// Relies on the GL view being the first child of the screen's root group.
		return (GLSurfaceView) ((ViewGroup) Screens.top()).getChildAt(0);
	}

	private void drag(float from, float to) {
		Screens.drag(glView(), from, to);
	}

	private static boolean shows(Mesh mesh, String asset) {
		// Compares the mesh's private bitmap pixel by pixel with the asset decoded afresh through
		// the top screen's context.
		Bitmap bitmap = ReflectionHelpers.getField(mesh, "bitmap");
		return bitmap.sameAs(FileUtils.getBitmapFromAssets(Container.getInstance().getViewManager()
				.getViewFromStackTop().getContext(), asset));
	}

	private static int visibility(int id) {
		return Screens.top().findViewById(id).getVisibility();
	}

	private static boolean frameIs(final Mesh mouth, final int frame) throws Exception {
		// Waits until the Group's current frame is the very object at the given index; identity,
		// not equality, is compared.
		return Screens.waitFor(() -> ReflectionHelpers.getField(mouth, "current") == ((Group) mouth).get(frame));
	}

	@Test
	public void theGalleryShowsMouthZeroInFullAndTheOthersLockedUntilUnlocked() throws Exception {
		OpenGLRenderer renderer = openStaches();
		Group mouth = (Group) renderer.viewForIndex(0);
		// Mouth zero is a Group of eight frames, and index 7 shows its last image.
		assertEquals(8, mouth.size());
		assertTrue(shows(mouth.get(7), "mouth_00_index_07.png"));
		for (int i = 1; i < 4; i++) {
			// While locked, pages 1 to 3 all show the locked image.
			assertTrue(shows(renderer.viewForIndex(i), "locked_stache.png"));
		}

		Screens.top().findViewById(R.id.menu_button).performClick();
		// The screen is left before unlocking and reopened after, so the new gallery is built with
		// the unlock in place.
		Container.getInstance().getPreferences().unlockStaches();
		renderer = openStaches();
		for (int i = 1; i < 4; i++) {
			assertTrue(renderer.viewForIndex(i) instanceof SimplePlane);
			// Once unlocked, page i shows its own first image; for example page 2 shows
			// mouth_02_index_00.png.
			assertTrue(shows(renderer.viewForIndex(i), "mouth_0" + i + "_index_00.png"));
		}
	}

	@Test
	public void swipesPageTheStripAndTheOverlaysFollowTheIndex() throws Exception {
		final OpenGLRenderer renderer = openStaches();
		// A drag from 300 to 100 pages forward one index.
		drag(300, 100);
		assertTrue(Screens.waitFor(() -> renderer.currentIndex() == 1 && visibility(R.id.overlays_layout) == View.VISIBLE));
		assertEquals(View.VISIBLE, visibility(R.id.facebook_twitter_layout));
		// Away from page zero the menu layout is hidden while the share overlays show.
		assertEquals(View.INVISIBLE, visibility(R.id.menu_layout));
		assertEquals(View.VISIBLE, visibility(R.id.arrow_left));
		// A tap on a locked mouth leaves the overlays as they are.
		drag(200, 200);
		assertEquals(View.VISIBLE, visibility(R.id.overlays_layout));

		Container.getInstance().getPreferences().unlockStaches();
		drag(300, 100);
		assertTrue(Screens.waitFor(() -> renderer.currentIndex() == 2));
		drag(300, 100);
		// On the last page the right arrow hides and the menu comes back.
		assertTrue(Screens.waitFor(() -> renderer.currentIndex() == 3 && visibility(R.id.arrow_right) == View.INVISIBLE));
		assertEquals(View.VISIBLE, visibility(R.id.menu_layout));
		// The page in view has become an animated Group, while the page left behind is a single
		// plane again.
		assertTrue(renderer.viewForIndex(3) instanceof Group);
		assertTrue(renderer.viewForIndex(2) instanceof SimplePlane);

		// On an unlocked page a tap toggles the overlays: the first hides them, the second shows
		// them again.
		drag(200, 200);
		assertEquals(View.INVISIBLE, visibility(R.id.overlays_layout));
		drag(200, 200);
		assertEquals(View.VISIBLE, visibility(R.id.overlays_layout));
	}

	@Test
	public void eachPageIsDrawnWithItsTextureOneScreenApart() throws Exception {
		OpenGLRenderer renderer = openStaches();
		// Cleared so the calls made during surface setup are not counted.
		glCalls.clear();
		renderer.onDrawFrame(Screens.recordingGl(glCalls));
		String frame = String.join("\n", glCalls);
		for (int page = 0; page < 4; page++) {
			// Each page is moved by 480 times its index and gets texture name page+1; for page 2
			// that is glTranslatef 960.0 0.0 0.0, then generating and binding texture 3 (3553 is
			// GL_TEXTURE_2D).
			assertTrue(frame.contains("glTranslatef " + 480.0f * page + " 0.0 0.0\nglGenTextures 1 " + (page + 1)
					+ " 0\nglBindTexture 3553 " + (page + 1)));
		}
		// Splitting gives one more piece than there are matches, so subtracting one counts the
		// draws; 4 is GL_TRIANGLES and 5123 GL_UNSIGNED_SHORT, six indices per page.
		assertEquals(4, frame.split("glDrawElements 4 6 5123").length - 1);
	}

	private static void assertReleased(AudioRecord recorder) {
		// A released recorder is both stopped and uninitialized.
		assertEquals(AudioRecord.RECORDSTATE_STOPPED, recorder.getRecordingState());
		assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.getState());
	}

	@Test
	public void theMicrophoneMovesTheMouthWhileTheScreenIsShown() throws Exception {
		OpenGLRenderer renderer = openStaches();
		Mesh mouth = renderer.viewForIndex(0);
		// A wake lock is held while the screen is shown.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		amplitude.set(1300); // 80.4 at the default sensitivity
		// Louder sound opens the mouth further: this level reaches frame 4, the maximum sample
		// frame 7, and 100 falls back to frame 0.
		assertTrue(frameIs(mouth, 4));
		amplitude.set(Short.MAX_VALUE);
		assertTrue(frameIs(mouth, 7));
		amplitude.set(100);
		assertTrue(frameIs(mouth, 0));

		// A frame is drawn so textures exist; leaving the screen must then delete texture name 1.
		renderer.onDrawFrame(Screens.recordingGl(glCalls));
		Screens.top().findViewById(R.id.menu_button).performClick();
		assertEquals("HOME VIEW", Screens.topTag());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(glCalls.contains("glDeleteTextures 1 1 0"));
		// Only the newest recorder is checked, as it is the one this screen opened.
		assertReleased(recorders.get(recorders.size() - 1));

		openStaches();
		// Pausing the activity releases the same resources as leaving the screen.
		app.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertReleased(recorders.get(recorders.size() - 1));
	}

	@Test
	public void theButtonsLeadOnAndTheSensitivityChangesTheFrameForTheSameSound() throws Exception {
		openStaches();
		Screens.top().findViewById(R.id.share_button).performClick();
		assertEquals("SHARE VIEW", Screens.topTag());
		Screens.top().findViewById(R.id.menu_button).performClick();
		assertEquals("HOME VIEW", Screens.topTag());

		amplitude.set(1300);
		assertTrue(frameIs(openStaches().viewForIndex(0), 4));
		Screens.top().findViewById(R.id.sensivity_button).performClick();
		assertEquals("SENSIVITY VIEW", Screens.topTag());
		SeekBar bar = (SeekBar) Screens.top().findViewById(R.id.sensivity_bar);
		// The default sensitivity sits at the top of the bar.
		assertEquals(100, bar.getProgress());
		bar.setProgress(0);
		// Moving the bar saves at once: a fresh Preferences reads -1.7, and the controller's
		// static field is updated too.
		assertEquals(-1.7f, new Preferences(app.get()).getSensitivity(), 0.001f);
		assertEquals(-1.7f, VoiceRecognitionController.sensivity, 0.001f);
		Screens.top().findViewById(R.id.menu_button).performClick();
		assertEquals("HOME VIEW", Screens.topTag());
		// The same 1300 amplitude reaches only frame 0 at the lowest sensitivity.
		assertTrue(frameIs(openStaches().viewForIndex(0), 0));
	}

	@Test
	public void theCalibrationBarMapsOntoTheSensitivityRange() throws Exception {
		// The bar maps linearly at 0.01 per step from -1.7 at 0: 50 gives -1.2, and 75 gives -1.7
		// + 0.75 = -0.95.
		SeekBar bar = calibrationBarFor(-1.7f);
		assertEquals(0, bar.getProgress());
		bar = calibrationBarFor(-1.2f);
		assertEquals(50, bar.getProgress());
		bar.setProgress(75);
		assertEquals(-0.95f, Container.getInstance().getPreferences().getSensitivity(), 0.001f);
	}

	/**
	 * Stores the value before rebuilding the activity, so the reopened screen's bar starts from
	 * it.
	 */
	private SeekBar calibrationBarFor(float sensitivity) throws Exception {
		new Preferences(app.get()).setSensitivity(sensitivity);
		app = Robolectric.buildActivity(BroStacheActivity.class).setup();
		openStaches();
		Screens.top().findViewById(R.id.sensivity_button).performClick();
		return (SeekBar) Screens.top().findViewById(R.id.sensivity_bar);
	}
}
