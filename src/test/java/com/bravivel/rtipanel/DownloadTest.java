/*
 * Covers what happens once the stack reports the tunnel connected after the controller's Kitchen
 * device is chosen: the download in blocks, reuse of a version already on the device, cancelling,
 * and a file-proxy timeout. stackEvent calls TWStack's own callbacks by reflection, and
 * downloaded() puts the demo database where the app keeps its project. LiveTest and
 * DedicatedPanelTest use both helpers.
 */
package com.bravivel.rtipanel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ProgressBar;

import com.bravivel.rtipanel.activities.RTIDownloadProgressActivity;
import com.bravivel.rtipanel.activities.RTIMainPanelActivity;
import com.bravivel.rtipanel.activities.RTIWelcomeActivity;
import com.bravivel.rtipanel.start.Device;
import com.bravivel.rtipanel.start.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.TWStackJni;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

/** Job 8, and job 1's start with a downloaded project (behind the licence): the test delivers the stack's "tunnel connected" event itself. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private Device device;

	/**
	 * Calls every method of TWStack with that name as a static call, with a null target, so the
	 * arguments must fit its parameters. If two overloads shared the name, the one that does not
	 * fit would throw.
	 */
	static void stackEvent(String callback, Object... args) throws Exception {
		for (Method m : TWStack.class.getDeclaredMethods())
			if (m.getName().equals(callback)) {
				m.setAccessible(true);
				m.invoke(null, args);
			}
	}

	/** The demo project, changed by the given SQL, on the device as the controller's download of version 0001. */
	static File downloaded(Context app, String... changes) throws Exception {
		// Files.copy without REPLACE_EXISTING throws if a project file is already there. It must
		// run before the app writes its own copy.
		File file = new File(RTIDatabaseCache.getDatabaseFilePath(app));
		Files.copy(new File("src/main/assets/rtipanel_demo.db").toPath(), file.toPath());
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
			for (String change : changes)
				db.execSQL(change);
		}
		// Version { 0, 1 } matches projectVersion=0001 from the controller's settings, so the app
		// takes the file as current and does not download it.
		RTIDatabaseCache.setDatabaseVersion(new byte[] { 0, 1 });
		return file;
	}

	@Before
	public void chooseTheControllersDevice() {
		StartApp.wifiUp();
		device = new Device();
		device.start();
		device.waitSeconds(1.5);
		device.tap("Get started");
		device.tap("RTI Controller");
		device.tap("Kitchen");
		// Cancel closes the dialog left after choosing Kitchen, so each test starts on the screen
		// where the tunnel event arrives.
		device.tap("Cancel");
	}

	@Test
	public void newVersionIsDownloadedInBlocksThenOpenedAndOpensDirectlyNextStart() throws Exception {
		stackEvent("OnTunnel", 0);
		device.settle();
		assertTrue(device.top() instanceof RTIDownloadProgressActivity);
		// After 0.1 s of device time the bar must lie strictly between 0 and 100, which shows the
		// file arrives in several blocks.
		device.waitSeconds(0.1);
		int progress = ((ProgressBar) device.find("downloadProgressBar")).getProgress();
		assertTrue("progress " + progress, progress > 0 && progress < 100);

		device.waitSeconds(1);
		assertTrue(device.top() instanceof RTIMainPanelActivity);
		assertArrayEquals(new byte[] { 0, 1 }, RTIDatabaseCache.getDatabaseVersion());
		assertTrue(device.texts().containsAll(Arrays.asList("Status: Welcome home", "License Error")));

		// Closing the dialog and going back leaves no activity in front. The next start must then
		// open the panel directly, from the version kept.
		device.tap("Cancel");
		device.back();
		assertEquals(null, device.top());
		device.start();
		device.waitSeconds(1.5);
		assertTrue(device.top() instanceof RTIMainPanelActivity);
	}

	@Test
	public void theVersionAlreadyDownloadedOpensThePanelAtOnce() throws Exception {
		downloaded(RuntimeEnvironment.getApplication());

		stackEvent("OnTunnel", 0);
		device.settle();

		assertTrue(device.top() instanceof RTIMainPanelActivity);
		// No request for the project file shows the matching version was reused.
		assertFalse(TWStackJni.log().contains("file asked: rtipanel_project.db"));
	}

	@Test
	public void cancelStopsTheDownload() throws Exception {
		stackEvent("OnTunnel", 0);
		device.settle();
		device.tap("Cancel");
		device.waitSeconds(1);

		assertTrue(device.top() instanceof RTIWelcomeActivity);
		// A cancelled download records no version, so the next tunnel event starts it again.
		assertEquals(null, RTIDatabaseCache.getDatabaseVersion());
	}

	@Test
	public void fileProxyTimeoutShowsTheNetworkError() throws Exception {
		stackEvent("OnTunnel", 0);
		device.settle();
		// These callback arguments lead to the "Network Error" dialog, whose Cancel returns to the
		// welcome screen.
		stackEvent("OnFileProxy", 4, 1, null, null, 0, 0, null);
		device.settle();

		assertTrue(device.texts().contains("Network Error"));
		device.tap("Cancel");
		assertTrue(device.top() instanceof RTIWelcomeActivity);
	}
}
