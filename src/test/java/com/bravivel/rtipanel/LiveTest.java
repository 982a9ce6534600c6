/*
 * Runs a downloaded project with the tunnel connected, then sends controller changes through
 * TWStackJni and TWStack's own callbacks. It checks that the panel redraws elements, list rows and
 * pages, plays beeps, subscribes again, downloads a changed project, reconnects, and follows
 * changes of network type. @Before copies in the project before the app starts, so the start opens
 * the panel. It then delivers OnTunnel 0, as DownloadTest does. logged() counts exact lines of
 * TWStackJni's log, so a test can compare counts before and after an event.
 */
package com.bravivel.rtipanel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravivel.rtipanel.activities.RTIDownloadProgressActivity;
import com.bravivel.rtipanel.activities.RTIMainPanelActivity;
import com.bravivel.rtipanel.start.Device;
import com.bravivel.rtipanel.start.StartApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import standin.TWStackJni;

/**
 * Jobs 15, 16 and 18, behind the licence: the panel runs a downloaded project, and the test
 * delivers the stack's "tunnel connected" event (and the controller's page changes, beeps and list
 * changes) through TWStack's own callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private Device device;

	@Before
	public void panelConnected() throws Exception {
		DownloadTest.downloaded(app);
		StartApp.wifiUp();
		device = new Device();
		device.start();
		device.waitSeconds(1.5);
		// Closes the dialog the start leaves on screen before the tunnel event is delivered.
		device.tap("Cancel");
		DownloadTest.stackEvent("OnTunnel", 0);
		// Settling runs the main looper so the panel handles the tunnel event before any test
		// starts.
		device.settle();
	}

	@After
	public void defaultController() {
		System.clearProperty("rtipanel.controller");
	}

	private long logged(String line) {
		// Only whole lines that match exactly are counted, so "subscribe 1000 at 1" does not also
		// count "subscribe 1000 at 10".
		return TWStackJni.log().stream().filter(l -> l.equals(line)).count();
	}

	@Test
	public void variableChangesRedrawTheirElements() {
		// Variable 1000 is subscribed once the tunnel is up; this also shows @Before has reached
		// the panel.
		assertTrue(logged("subscribe 1000 at 1") > 0);
		TWStackJni.controllerSets(1000, "Away");
		TWStackJni.controllerSets(1001, false);
		TWStackJni.controllerSets(1002, 75);
		TWStackJni.controllerSets(1003, 10);
		TWStackJni.controllerSets(1005, true);
		// The changes arrive as callbacks, and settle runs the main looper so each element redraws
		// before it is read.
		device.settle();

		assertEquals("Status: Away", ((TextView) device.find("#2")).getText().toString());
		assertFalse(((ToggleButton) device.find("#3")).isChecked());
		assertEquals(75, ((ProgressBar) device.find("#4")).getProgress());
		assertEquals(10, ((ProgressBar) device.find("#5")).getProgress());
		// This looks up view id 10 directly, not a "#" button ID.
		assertEquals(View.INVISIBLE, device.top().findViewById(10).getVisibility());
		assertFalse(device.find("#11").isEnabled());
	}

	@Test
	public void listChangesUpdateTheScrollingListAndARowChangeRedrawsThatRow() throws Exception {
		device.tap("Lists");
		TWStackJni.controllerList(1100, "Den", "Hall");
		// controllerList sets the rows, and the callback tells the panel which part of the list
		// changed. The assertion messages below state what each flag value is expected to do.
		DownloadTest.stackEvent("OnSysVarListChange", 1100, 0x0001, 0, 2);
		device.settle();
		ListView list = (ListView) device.find("#31");
		assertEquals(2, list.getCount());
		assertTrue(device.texts().containsAll(Arrays.asList("Den", "Hall")));

		TWStackJni.controllerList(1100, "Den", "Hall", "Attic");
		DownloadTest.stackEvent("OnSysVarListChange", 1100, 0x0002, 0, 4);
		device.settle();
		// A count of 4 with only 3 rows sent leaves the fourth row empty but counted.
		assertEquals("a row not sent yet is empty", 4, list.getCount());
		TWStackJni.controllerList(1100, "Den", "Loft", "Attic");
		DownloadTest.stackEvent("OnSysVarListChange", 1100, 0x0080, 0, 3);
		device.settle();
		assertEquals("a window-top change with its count", 3, list.getCount());
		assertTrue(device.texts().contains("Loft"));

		TWStackJni.controllerList(1100, "Den", "Loft", "Cellar");
		// A change of row 2 alone redraws that row, so "Cellar" replaces "Attic".
		DownloadTest.stackEvent("OnSysvarChanged", 1100, 2);
		device.settle();
		assertTrue(device.texts().contains("Cellar"));
	}

	@Test
	public void dynamicImageIsFetchedFromItsUrlAndShownOnTheButton() throws Exception {
		Bitmap red = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		red.eraseColor(0xFFFF0000);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Serves an 8×6 red PNG. A width of 8 in the cache shows it was decoded from this
		// response.
		server.createContext("/cam.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		try {
			TWStackJni.controllerSets(1004, "http://127.0.0.1:" + server.getAddress().getPort() + "/cam.png");
			// 1 s of device time covers the fetch on its own thread and the redraw on the main
			// looper.
			device.waitSeconds(1);

			Bitmap shown = RTIDynamicImageCache.getImage(1004);
			assertNotNull(shown);
			assertEquals(8, shown.getWidth());
			assertNotNull(device.find("#11").getBackground());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void notificationsFromTheStacksThreadWhileTheScreenAddsAndRemovesItsHandlers() throws Exception {
		AtomicReference<Throwable> failed = new AtomicReference<>();
		// Sends 300000 notifications from a second thread while the test thread keeps adding and
		// removing a handler. Any throwable on the sending thread is kept in failed and reported
		// by the final assertNull.
		Thread stack = new Thread(() -> {
			try {
				for (int i = 0; i < 300000; i++)
					TWStack.SendNotification(TWStack.NotificationType.NOTIFY_TYPE_NONE, null);
			} catch (Throwable e) {
				failed.set(e);
			}
		});
		stack.start();
		Handler handler = new Handler(Looper.getMainLooper());
		// Loops until the sender ends, so adding and removing overlap the sending for its whole
		// run.
		while (stack.isAlive()) {
			TWStack.AddMessageHandler(handler, TWStack.NotificationType.NOTIFY_TYPE_BEEP);
			TWStack.RemoveMessageHandler(handler, TWStack.NotificationType.NOTIFY_TYPE_BEEP);
		}
		assertNull(failed.get());
	}

	@Test
	public void controllerPageChangesFollowTheHistoryFlagAndItsBeepPlays() throws Exception {
		// After two page changes, back must land on the status page, not on the page with "Close".
		// The assertion message says which page is skipped.
		DownloadTest.stackEvent("OnChangePage", 2, 0, 0);
		device.settle();
		assertTrue(device.texts().contains("Close"));
		DownloadTest.stackEvent("OnChangePage", 3, 0, 1);
		device.settle();
		assertTrue(device.texts().contains("Sprinklers"));
		device.back();
		assertTrue("the page shown without history is skipped", device.texts().contains("Status: Welcome home"));

		DownloadTest.stackEvent("OnBeep", 1);
		device.settle();
		// mediaPlayer is a static field, read by reflection with a null target. A data source on
		// it shows the beep was loaded to play.
		Field player = RTIMainPanelActivity.class.getDeclaredField("mediaPlayer");
		player.setAccessible(true);
		assertTrue(shadowOf((MediaPlayer) player.get(null)).getDataSource() != null);
	}

	@Test
	public void reconnectedTcpSubscribesThePageAgain() throws Exception {
		long before = logged("subscribe 1000 at 1");
		DownloadTest.stackEvent("OnEthTCP", 0);
		device.settle();
		// Exactly one more subscribe shows the page is subscribed again once per TCP reconnect.
		assertEquals(before + 1, logged("subscribe 1000 at 1"));
	}

	@Test
	public void changedProjectIsDownloadedAgainAndTheSameOneChangesNothing() throws Exception {
		// With the controller still on version 0001, this callback leaves the panel as it is.
		DownloadTest.stackEvent("OnFileProxy", 5, 0, null, null, 0, 0, null);
		device.settle();
		assertTrue(device.top() instanceof RTIMainPanelActivity);

		// With projectVersion changed to 0002, the same callback starts a download, and the
		// version kept becomes { 0, 2 }.
		ConnectionTest.changedSettings("rtipanel.controller", "stubs/controller.properties", "projectVersion=0001", "projectVersion=0002");
		DownloadTest.stackEvent("OnFileProxy", 5, 0, null, null, 0, 0, null);
		device.settle();
		assertTrue(device.top() instanceof RTIDownloadProgressActivity);
		device.waitSeconds(1);
		assertTrue(device.top() instanceof RTIMainPanelActivity);
		assertArrayEquals(new byte[] { 0, 2 }, RTIDatabaseCache.getDatabaseVersion());
	}

	@Test
	public void droppedLanTunnelConnectsAgainToTheControllerStillFoundOnTheLan() throws Exception {
		// 11 s of looper time lets LAN discovery find the controller at 127.0.0.1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(TWStack.ConnectMode.CONNECT_MODE_LAN, TWStack.GetConnectMode());
		DownloadTest.stackEvent("OnTunnel", 0);
		// OnTunnel 1 after OnTunnel 0 drops the tunnel. A new LAN connect line within 46 s of
		// looper time shows the panel tries again.
		DownloadTest.stackEvent("OnTunnel", 1);
		long before = logged("connect to 127.0.0.1:4110 (LAN)");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
		assertTrue(logged("connect to 127.0.0.1:4110 (LAN)") > before);
	}

	@Test
	public void lanDiscoveryAndCellAndLocalStatusAndBackgroundTimeout() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		device.settle();
		assertEquals(TWStack.ConnectMode.CONNECT_MODE_LAN, TWStack.GetConnectMode());
		assertTrue(logged("connect to 127.0.0.1:4110 (LAN)") > 0);
		assertEquals(3, TWStack.GetVariableIntValue(64857));
		assertEquals("127.0.0.1", TWStack.GetVariableStringValue(64851));
		assertFalse(TWStack.GetVariableBoolValue(64861));
		assertEquals("Tunnel: 1", ((TextView) device.find("#12")).getText().toString());

		// Switching to mobile data, then 11 s of looper time, moves the connect mode to cellular
		// WAN.
		StartApp.network(ConnectivityManager.TYPE_MOBILE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(TWStack.ConnectMode.CONNECT_MODE_CELL_WAN, TWStack.GetConnectMode());
		assertTrue(TWStack.GetVariableBoolValue(64861));
		DownloadTest.stackEvent("OnTunnel", 0);
		device.settle();
		assertEquals(1, TWStack.GetVariableIntValue(64857));
		assertTrue(TWStack.GetVariableBoolValue(64860));

		device.home();
		// 121 s in the background disables the stack exactly once. Returning to the app enables it
		// exactly once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		assertEquals(1, logged("stack disabled"));
		device.returnToApp();
		assertEquals(1, logged("stack enabled"));
	}
}
