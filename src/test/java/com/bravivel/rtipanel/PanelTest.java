/*
 * Robolectric tests that drive the app screen by screen through a Device and check both what it
 * shows and what it sends. Each test gets a fresh Device from the @Before method and reaches the
 * panel through welcome(), demo() or project(). It then acts by taps, long presses, drags and
 * swipes. Results are read from on-screen texts, views found by text or by "#" plus a number,
 * static flags of RTIDatabaseCache, TWStack variables, and the line log of TWStackJni, which
 * logged() searches by prefix.
 */
package com.bravivel.rtipanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.bravivel.rtipanel.activities.RTIMainPanelActivity;
import com.bravivel.rtipanel.activities.RTIWelcomeActivity;
import com.bravivel.rtipanel.rtielements.RTISwipeView;
import com.bravivel.rtipanel.start.Device;
import com.bravivel.rtipanel.start.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.TWStackJni;

/** Jobs 2, 9 to 14 and 17: the demo project and the panel. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {
	/**
	 * A new Device is made before every test by onWifi().
	 */
	private Device device;
	/**
	 * The Robolectric application context, used for the demo database path, the audio service and
	 * the project download.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * StartApp.wifiUp() is called before the Device is made, so it is in effect before any test
	 * starts the app.
	 */
	@Before
	public void onWifi() {
		StartApp.wifiUp();
		device = new Device();
	}

	/**
	 * Starts the app and waits 1.5 seconds; demo() and project() both begin with these steps, and
	 * StartupTest repeats them.
	 */
	private void welcome() {
		device.start();
		device.waitSeconds(1.5);
	}

	/**
	 * Opens the demo from the welcome screen and allows a second for the first page to appear.
	 */
	private void demo() {
		welcome();
		device.tap("Demo");
		device.waitSeconds(1);
	}

	/** The demo project, changed by the given SQL, as the controller's download: the panel opens it (the licence dialog cancelled). */
	private void project(String... changes) throws Exception {
		// The download is written before welcome() starts the app, so the changed project is
		// already in place when the panel opens; with no arguments it is the demo project
		// unchanged.
		DownloadTest.downloaded(app, changes);
		welcome();
		device.tap("Cancel");
	}

	/**
	 * Counts log lines that start with the given text, so a prefix also matches longer codes:
	 * logged("trigger code 20") counts "trigger code 203 address 1" as well.
	 */
	private long logged(String line) {
		return TWStackJni.log().stream().filter(l -> l.startsWith(line)).count();
	}

	@Test
	public void deviceInfoShowsTheDeviceBothOrientationsAndItsDensityThenTheDetail() {
		welcome();
		device.tap("Device info");
		device.waitSeconds(3);
		// The lines are joined into one string that also serves as the failure message, so a
		// failed check prints the whole screen.
		String screen = String.join("\n", device.texts());
		for (String line : new String[] { "Device Information", "Type: Phone", "Portrait width: 320", "Landscape width: 470", "Density: medium" })
			assertTrue(screen, screen.contains(line));

		device.tap("Detail...");
		screen = String.join("\n", device.texts());
		for (String line : new String[] { "Device Info. Detail", "Width (pixels): 320", "Density dpi: 160" })
			assertTrue(screen, screen.contains(line));
	}

	@Test
	public void demoCopiesItsProjectBehindTheProgressScreenThenShowsTheFirstPage() {
		welcome();
		List<Runnable> copy = new ArrayList<>();
		// AsyncTask work is only queued in copy, not run, so the progress screen stays up until
		// the queued runnables are run below.
		ShadowPausedAsyncTask.overrideExecutor(copy::add);
		device.tap("Demo");
		assertTrue(device.top() instanceof RTIMainPanelActivity);
		assertTrue(device.texts().contains("Preparing demo project..."));
		device.longPress("back");
		assertTrue("no panel menu before the panel", device.texts().contains("Preparing demo project..."));

		// Running the queued tasks on the test thread lets the held work finish; the database file
		// and the first page are checked only after that.
		copy.forEach(Runnable::run);
		device.waitSeconds(1);
		assertTrue(new File(RTIDatabaseCache.getDemoDatabaseFilePath(app)).isFile());
		assertTrue(device.texts().containsAll(Arrays.asList("Lights", "Status: Welcome home", "Fan: Off")));
	}

	@Test
	public void pagesDrawBackgroundsAndFollowLinksBackScaleAndOrientation() {
		demo();
		assertTrue(device.find("#1").getRootView().findViewById(android.R.id.content) != null);
		// The page's parent holds a bitmap background, and the page view itself has a background
		// of its own.
		assertTrue(((android.view.ViewGroup) device.find("#1").getParent()).getBackground() instanceof BitmapDrawable);
		assertTrue(device.find("#1").getBackground() != null);
		// #2 is 150 wide in portrait and 310 after rotation; the last check only asks that scaling
		// to the device changes the landscape width.
		assertEquals(150, device.find("#2").getWidth());

		device.tap("Lists");
		assertTrue(device.texts().contains("Sprinklers"));
		device.back();
		assertTrue(device.texts().contains("Status: Welcome home"));

		device.rotate();
		assertTrue(device.top().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE);
		assertEquals(310, device.find("#2").getWidth());

		// The flag is set directly, not from the menu, and the width is read only after leaving
		// the page for Lights and coming back.
		RTIDatabaseCache.setScaleToDeviceFlag(true);
		device.tap("Lights");
		device.back();
		assertNotEquals(310, device.find("#2").getWidth());
	}

	@Test
	public void buttonPressSendsItsTriggerWithSustainPlaysItsSoundAndFollowsItsLink() throws Exception {
		demo();
		device.tap("Lights");

		List<String> log = TWStackJni.log();
		// If the trigger was never logged, indexOf gives -1 and get(-2) throws instead of failing
		// an assertion; otherwise sustain on and sustain off must sit directly around the trigger.
		int trigger = log.indexOf("trigger code 101 address 1");
		assertEquals("sustain on", log.get(trigger - 1));
		assertEquals("sustain off", log.get(trigger + 1));
		// get(null) works only because mediaPlayer is a static field; for an instance field it
		// would throw NullPointerException.
		Field player = RTIMainPanelActivity.class.getDeclaredField("mediaPlayer");
		player.setAccessible(true);
		ShadowMediaPlayer sound = shadowOf((MediaPlayer) player.get(null));
		assertTrue(sound.getDataSource() != null);
		// Either state passes, because a short sound may already have finished by the time of the
		// check.
		assertTrue(Arrays.asList(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED).contains(sound.getState()));
		assertTrue(device.texts().contains("Close"));
	}

	@Test
	public void reversedButtonWithOnlyANormalImageShowsItWhenNotPressed() throws Exception {
		project("UPDATE Buttons SET ImageDown = -1, Flags = 8 WHERE ButtonID = 1");
		// getCurrent() gives the drawable for the view's current, unpressed state, which must
		// exist even with ImageDown set to -1.
		assertNotNull(device.find("#1").getBackground().getCurrent());
	}

	@Test
	public void controlStringsLogOpenSendAndSetTheVolume() {
		demo();
		device.tap("Lights");
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

		device.tap("Log");
		assertTrue(ShadowLog.getLogsForTag("RTIPanelAndroid").stream().anyMatch(l -> l.msg.equals("IOS!USER MESSAGE:  Hello from the demo")));

		device.tap("Vol 50%");
		// The expected level is the maximum times 0.5, rounded: for a maximum of 7,
		// Math.round(3.5f) gives 4.
		assertEquals(Math.round(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) * 0.5f), audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertEquals(50, TWStack.GetVariableIntValue(65110));
		device.tap("RTSP 30%");
		assertEquals(Math.round(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.3f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		device.tap("Vol -");
		// The level is read after Vol - and compared after Vol +, so only a one-step rise is
		// asserted, whatever level the 50% setting left.
		int voice = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		device.tap("Vol +");
		assertEquals(voice + 1, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

		device.tap("Send logs");
		// The first intent sent outside the app carries the send intent in EXTRA_INTENT, the extra
		// Intent.createChooser uses; Open URL produces the second one.
		Intent send = device.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.parse("content://com.bravivel.rtipanel.myfileprovider/files/logcat.txt"), send.getParcelableExtra(Intent.EXTRA_STREAM));

		device.tap("Open URL");
		assertEquals(Uri.parse("http://127.0.0.1/"), device.outside.get(1).getData());

		device.tap("Close");
		assertTrue(device.top() instanceof RTIWelcomeActivity);
	}

	@Test
	public void switchGaugeAndBarGraphShowTheirVariablesAndTheSliderSendsDriverCommands() {
		demo();
		assertTrue(((ToggleButton) device.find("#3")).isChecked());
		assertEquals(40, ((ProgressBar) device.find("#4")).getProgress());
		assertEquals(65, ((ProgressBar) device.find("#5")).getProgress());
		assertEquals(40, ((ProgressBar) device.find("#6")).getProgress());

		device.tap("#3");
		// Exactly one match, so one tap must not send the trigger twice.
		assertEquals(1, logged("trigger code 103"));

		device.drag("#5", 0.3f);
		// The drag sends the command more than once, and the last log line must carry the bar's
		// final progress in the form "(value, level)".
		assertTrue(logged("driver command 3 function 7 processor 1") >= 2);
		int value = ((ProgressBar) device.find("#5")).getProgress();
		assertEquals("driver command 3 function 7 processor 1 (" + value + ", level)", TWStackJni.log().get(TWStackJni.log().size() - 1));
	}

	@Test
	public void verticalBarGraphFollowsItsVariableAgainAfterACancelledTouch() throws Exception {
		demo();
		View bar = device.find("#6");
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, bar.getWidth() / 2f, 5, 0));
		// A real 1.5 seconds pass between the cancelled touch and the controller setting variable
		// 1002, after which the bar must show 20.
		Thread.sleep(1500);
		TWStackJni.controllerSets(1002, 20);
		device.settle();
		assertEquals(20, ((ProgressBar) bar).getProgress());
	}

	@Test
	public void listsShowTheControllersRowsAndTheStaticRowsAndSendTheirCommands() {
		demo();
		device.tap("Lists");
		assertTrue(device.texts().containsAll(Arrays.asList("Living Room Lights", "Sprinklers", "Movie", "Fan", "Porch", "Garden")));
		assertTrue(logged("list window 1100 from 0 size 6") > 0);
		// findViewById on the root view returns the first static_list_toggle in the tree, which
		// need not be the one in the Fan row.
		assertTrue(((CheckBox) device.find("Fan").getRootView().findViewById(R.id.static_list_toggle)).isChecked());

		device.tap("Porch");
		assertEquals(1, logged("trigger code 203 address 1"));

		device.tap("Kitchen Lights");
		assertEquals(1, logged("driver command 3 function 12 processor 1 (1, 0)"));
		assertTrue("the row's back link returns home", device.texts().contains("Status: Welcome home"));
	}

	@Test
	public void disabledStaticListSendsNoTriggerFromARowOrItsToggle() throws Exception {
		project("INSERT INTO SysVarRefs VALUES (32, 1006, NULL, '%IN', NULL)");
		device.tap("Lists");
		device.tap("Porch");
		device.find("Fan").getRootView().findViewById(R.id.static_list_toggle).performClick();
		device.settle();
		// The prefix "trigger code 20" also matches 203 and any other code that begins with 20, so
		// a count of zero means none of them was sent.
		assertEquals(0, logged("trigger code 20"));
	}

	@Test
	public void swipeViewPagesScrollBySwipe() {
		demo();
		device.tap("Swipe");
		RTISwipeView swipe = (RTISwipeView) device.find("#41");
		// With two pages, a left swipe moves to page 1 and a right swipe moves back to page 0.
		assertEquals(2, swipe.getPageCount());

		device.swipe("#41", "left");
		assertEquals(1, swipe.getCurrentPage());
		device.swipe("#41", "right");
		assertEquals(0, swipe.getCurrentPage());
	}

	@Test
	public void swipeViewHiddenInThisOrientationIsPlacedHidden() throws Exception {
		project("UPDATE Buttons SET Flags = 6 WHERE ButtonID = 41");
		device.tap("Swipe");
		// INVISIBLE, not GONE, so the view is still placed and keeps its space in the layout.
		assertEquals(View.INVISIBLE, device.find("#41").getVisibility());
	}

	@Test
	public void panelMenuTogglesItsFlagsAndReconfiguresAfterTwoWarnings() throws Exception {
		// Same steps as project() with no changes.
		DownloadTest.downloaded(app);
		welcome();
		device.tap("Cancel");
		int height = device.find("#2").getHeight();

		device.longPress("back");
		assertTrue(device.texts().containsAll(Arrays.asList("Reconfigure", "Save password", "Scale to device")));
		device.tap("Scale to device");
		assertTrue(RTIDatabaseCache.getScaleToDeviceFlag());
		// Turning on Scale to device from the menu must change the height of #2 without any change
		// of page.
		assertNotEquals(height, device.find("#2").getHeight());
		device.longPress("back");
		device.tap("Save password");
		assertTrue(RTIDatabaseCache.getSavePasswordFlag());

		device.longPress("back");
		device.tap("Reconfigure");
		// Reconfigure asks twice. After the first Yes the panel is still on top; only the second
		// returns to the welcome screen, removes the database and leaves TWStack unconfigured.
		device.tap("Yes");
		assertTrue(device.top() instanceof RTIMainPanelActivity);
		device.tap("Yes");
		assertTrue(device.top() instanceof RTIWelcomeActivity);
		assertFalse(RTIDatabaseCache.hasDatabase(app));
		assertEquals(TWStack.OperationMode.OPERATION_MODE_UNCONFIGURED, TWStack.GetOperationMode());
	}

	@Test
	public void exitDemoReturnsToTheWelcomeScreen() {
		demo();
		device.longPress("back");
		device.tap("Exit demo");

		assertTrue(device.top() instanceof RTIWelcomeActivity);
		assertTrue(device.texts().contains("Get started"));
	}
}
