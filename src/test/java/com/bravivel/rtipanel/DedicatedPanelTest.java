package com.bravivel.rtipanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.bravivel.rtipanel.activities.RTIMainPanelActivity;
import com.bravivel.rtipanel.rtielements.RTIMJPEGInputStream;
import com.bravivel.rtipanel.rtielements.RTIMJPEGView;
import com.bravivel.rtipanel.rtielements.RTIRTSPVideo;
import com.bravivel.rtipanel.start.Device;
import com.bravivel.rtipanel.start.ShadowDisplaySurfaceView;
import com.bravivel.rtipanel.start.StartApp;
import com.google.android.exoplayer2.Player;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import standin.Camera;
import standin.LocalServices;
import standin.TWStackJni;

/** Jobs 19 to 22: the camera, the video, Netfind requests, the backlight and the Ethernet set-up of the dedicated panel. */
@RunWith(RobolectricTestRunner.class)
public class DedicatedPanelTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private Device device;

	@Before
	public void services() throws Exception {
		// Stopped first so that a camera started by an earlier test serves no frames here; the
		// tests that need it call Camera.start() themselves.
		Camera.stop();
		LocalServices.start();
		StartApp.wifiUp();
		device = new Device();
	}

	/**
	 * Starts the app, taps the Demo button and waits 1 s so the demo panel is on screen before the
	 * test taps on it.
	 */
	private void demo() {
		device.start();
		device.waitSeconds(1.5);
		device.tap("Demo");
		device.waitSeconds(1);
	}

	private void cameras(double seconds) {
		demo();
		device.tap("Cameras");
		device.waitSeconds(seconds);
	}

	/**
	 * Arguments come in column-name, Integer-value pairs, e.g. ("BacklightTimeout", 30) sets that
	 * column to 30. A non-String name or non-Integer value throws ClassCastException, and an odd
	 * count runs past the array. The update has no WHERE clause, so it changes every row of
	 * SystemInfo. The device is started only after the database is changed, so the panel reads the
	 * new values on start, and Cancel closes the dialog the start leaves on screen.
	 */
	private void project(Object... columnsAndValues) throws Exception {
		File file = DownloadTest.downloaded(app);
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
			ContentValues values = new ContentValues();
			for (int i = 0; i < columnsAndValues.length; i += 2)
				values.put((String) columnsAndValues[i], (Integer) columnsAndValues[i + 1]);
			db.update("SystemInfo", values, null, null);
		}
		device.start();
		device.waitSeconds(1.5);
		device.tap("Cancel");
	}

	private JSONObject netfind(String request) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", 45678)) {
			// The 50 ms read timeout makes readLine throw instead of blocking, so the loop can
			// keep running the app's main looper while it waits.
			socket.setSoTimeout(50);
			socket.getOutputStream().write((request + "\n").getBytes(StandardCharsets.UTF_8));
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			// Up to 100 tries of 0.1 s device time each. waitSeconds runs the app's main looper,
			// which the app needs in order to handle the request and write its answer.
			for (int i = 0; i < 100; i++) {
				device.waitSeconds(0.1);
				try {
					return new JSONObject(in.readLine());
				} catch (SocketTimeoutException e) {
					// not answered yet
				}
			}
		}
		// Reached only after all 100 tries pass without a line.
		throw new AssertionError("no answer to " + request);
	}

	private List<String> brightness() {
		return LocalServices.received("DimBrightness");
	}

	/** The stand-in records what reaches a service on its own thread: waits up to 5 s for the expected last message. */
	private void assertLast(String service, String expected) throws InterruptedException {
		List<String> got = LocalServices.received(service);
		// Uses Thread.sleep rather than device.waitSeconds, so the app's looper does not move;
		// only the service's own thread is given time. 50 tries of 100 ms make the 5 s.
		for (int i = 0; i < 50 && (got.isEmpty() || !expected.equals(got.get(got.size() - 1))); i++) {
			Thread.sleep(100);
			got = LocalServices.received(service);
		}
		// Reports null as the last message when the service got nothing, so the failure shows that
		// nothing arrived.
		assertEquals(expected, got.isEmpty() ? null : got.get(got.size() - 1));
	}

	@Test
	public void mjpegViewShowsTheCamerasFramesAndStopsWithItsVariable() throws Exception {
		Camera.start();
		cameras(2);

		// "#51" finds the panel element with button ID 51; its drawn frame is read from its
		// Robolectric shadow.
		RTIMJPEGView view = (RTIMJPEGView) device.find("#51");
		Bitmap frame = ((ShadowDisplaySurfaceView) Shadow.extract(view)).frame();
		assertNotNull(frame);
		// The int arguments widen to double, so this compares the packed ARGB pixel with the
		// expected value as numbers within a tolerance of 0x0A0A0A.
		assertEquals(0xFF5AA0E6, frame.getPixel(frame.getWidth() / 2, 10), 0x0A0A0A);
		int sent = Camera.framesSent();
		assertTrue(sent > 0);

		// Setting variable 1006 to false should stop the stream. The first second lets it stop,
		// and the count taken then must not grow over the next second.
		TWStackJni.controllerSets(1006, false);
		device.waitSeconds(1);
		int stopped = Camera.framesSent();
		device.waitSeconds(1);
		assertEquals(stopped, Camera.framesSent());
	}

	@Test
	public void mjpegFramesThatFollowEachOtherWithoutPartHeadersAreEachRead() throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// One small JPEG is encoded so the server below can send two copies of it back to back.
		Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// Port 0 lets the system pick a free port, read back through getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A length of 0 makes the response chunked, with no set end. The two JPEGs follow each
			// other with no multipart headers between them, and each must still come back as a
			// frame.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(jpeg.toByteArray());
			exchange.getResponseBody().write(jpeg.toByteArray());
			exchange.close();
		});
		server.start();
		try {
			RTIMJPEGInputStream stream = RTIMJPEGInputStream.read("http://127.0.0.1:" + server.getAddress().getPort() + "/", "demo", "demo");
			assertNotNull(stream.readMjpegFrame());
			assertNotNull(stream.readMjpegFrame());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void wrongCameraPasswordLeavesTheViewIdle() throws Exception {
		// The camera's password in the devices settings no longer matches, so the camera refuses
		// the view.
		ConnectionTest.changedSettings("rtipanel.devices", "stubs/devices.properties", "camera.password=demo", "camera.password=other");
		try {
			Camera.start();
			cameras(2);
		} finally {
			// Cleared in finally, before the assertions, so a failure here still leaves later
			// tests on the default devices file.
			System.clearProperty("rtipanel.devices");
		}
		Bitmap frame = ((ShadowDisplaySurfaceView) Shadow.extract(device.find("#51"))).frame();
		assertTrue(frame == null || Math.abs(frame.getPixel(frame.getWidth() / 2, 10) - 0xFF5AA0E6) > 0x0A0A0A);
	}

	@Test
	public void rtspViewPlaysWhereItsStreamAnswersStopsPlaysAndReconnectsWhereItDoesNot() throws Exception {
		Camera.start();
		cameras(0.5);
		RTIRTSPVideo video = (RTIRTSPVideo) device.find("#52");
		// 0.5 s of device time is enough for the player to reach STATE_READY against the running
		// camera.
		assertEquals(Player.STATE_READY, video.getPlayer().getPlaybackState());
		assertTrue(TWStack.GetVariableBoolValue(65189));
		assertFalse(TWStack.GetVariableBoolValue(65188));

		device.tap("Stop");
		assertNull(video.getPlayer());
		assertFalse(TWStack.GetVariableBoolValue(65189));
		device.tap("Play");
		device.waitSeconds(0.5);
		assertTrue(TWStack.GetVariableBoolValue(65189));

		// With the camera stopped, the next Play has no stream to answer it, so the error variable
		// must be set.
		Camera.stop();
		device.tap("Stop");
		device.tap("Play");
		device.waitSeconds(0.5);
		assertTrue("refused: error", TWStack.GetVariableBoolValue(65190));
		Player refused = video.getPlayer();
		// Advancing the main looper's clock by 16 s runs the retry the view schedules. Without a
		// retry, getPlayer() would still return the refused player.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertNotEquals("reconnected with a new player", refused, video.getPlayer());
	}

	@Test
	public void netfindAnswersDeviceInfoOtaAndUnknownRequestsOnThePanel() throws Exception {
		demo();
		// Requests go one JSON object per line. An unknown requestKey gets "invalidKey", and an
		// unknown netfindCommand gets "invalidCommand".
		JSONObject info = netfind("{\"netfindCommand\":\"requestValue\",\"requestKey\":\"deviceInfo\"}");
		assertEquals("2.1.37", info.getString("version"));
		assertEquals(android.os.Build.MODEL, info.getString("model"));
		assertEquals("unknown", info.getString("deviceName"));
		assertEquals("invalidKey", netfind("{\"netfindCommand\":\"requestValue\",\"requestKey\":\"colour\"}").getString("result"));
		assertEquals("invalidCommand", netfind("{\"netfindCommand\":\"dance\"}").getString("result"));

		Intent ota = new Intent().setPackage("com.zyk.ota");
		// Registers an activity with an ACTION_MAIN filter in that package so the app's launch of
		// it resolves and is recorded in device.outside.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.zyk.ota", "com.zyk.ota.Main"));
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.zyk.ota", "com.zyk.ota.Main"),
				new IntentFilter(Intent.ACTION_MAIN));
		// This request is not answered at once. The app first launches the update activity, then
		// answers only after the RTI.intent.action.MSG broadcast carrying GetMode arrives, which
		// the test sends itself.
		try (Socket socket = new Socket("127.0.0.1", 45678)) {
			socket.getOutputStream().write("{\"netfindCommand\":\"requestValue\",\"requestKey\":\"OTAUpdateAvailable\"}\n".getBytes(StandardCharsets.UTF_8));
			// Up to 50 steps of 0.1 s device time for the launch intent to show up.
			for (int i = 0; i < 50 && device.outside.isEmpty(); i++)
				device.waitSeconds(0.1);
			assertEquals("com.zyk.ota", device.outside.get(0).getComponent().getPackageName());
			app.sendBroadcast(new Intent("RTI.intent.action.MSG").putExtra("GetMode", 1));
			device.settle();
			// From here the answer is read with a blocking 2 s timeout, since settle has already
			// run the looper after the broadcast.
			socket.setSoTimeout(2000);
			JSONObject answer = new JSONObject(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine());
			assertTrue(answer.getBoolean("requestValue"));
		}
		// Once the request is answered, its broadcast receiver must be unregistered.
		assertFalse("the answered request leaves no receiver", shadowOf((android.app.Application) app).getRegisteredReceivers().stream()
				.anyMatch(r -> r.intentFilter.hasAction("RTI.intent.action.MSG")));
	}

	@Test
	public void systemFileUpdateReplacesTheProjectAndThePanelReopensIt() throws Exception {
		// Any SystemInfo change works here; project() is used to get a downloaded project, which
		// the update then replaces.
		project("BacklightTimeout", 30);
		File update = File.createTempFile("update", ".db");
		Files.copy(new File("src/main/assets/rtipanel_demo.db").toPath(), update.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(update.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
			ContentValues text = new ContentValues();
			text.put("Text", "Updated ");
			// Changing string 4 makes the reopened project recognisable: the status text then
			// reads "Updated Welcome home" instead of "Status: Welcome home".
			db.update("Strings", text, "StringID = ?", new String[] { "4" });
		}

		JSONObject answer = netfind("{\"netfindCommand\":\"systemFileUpdate\",\"filePath\":\"" + update.getPath() + "\"}");
		device.waitSeconds(1);

		assertEquals("success", answer.getString("result"));
		// A successful update consumes the file, so the temp copy no longer exists.
		assertFalse(update.exists());
		assertTrue(device.top() instanceof RTIMainPanelActivity);
		assertTrue(device.texts().contains("Updated Welcome home"));
	}

	@Test
	public void firmwareUpdateAnswersKeepsTheInstallAndSendsTheScriptToTheRootShell() throws Exception {
		demo();
		JSONObject answer = netfind("{\"netfindCommand\":\"firmwareUpdate\",\"installOTAUpdate\":true,\"filePath\":\"/sdcard/rtipanel.apk\"}");
		device.waitSeconds(0.5);

		assertEquals("success", answer.getString("result"));
		android.content.SharedPreferences cache = app.getSharedPreferences("RTIPanelAndroidCache", Context.MODE_PRIVATE);
		// The cache keeps the install path and the value 2.
		assertTrue(cache.getAll().containsValue("/sdcard/rtipanel.apk"));
		assertTrue(cache.getAll().containsValue(2));
		// Compared against the shell script path that Netfind itself defines, so the test follows
		// that path if it changes.
		assertLast("su_server", "sh " + Netfind.strNetfind_appUpdateShellScript);
	}

	@Test
	public void idleTimeoutDimsATouchWakesAndPlayingVideoKeepsTheScreenBright() throws Exception {
		demo();
		// Counting first lets the test check below that messages were added by this test and not
		// by an earlier one.
		int before = brightness().size();
		// 31 s of looper time, with no real time passing, is past the idle timeout at which the
		// panel dims to 20.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		device.waitSeconds(0.2);
		assertLast("DimBrightness", "20");

		device.tap("Lights");
		assertLast("DimBrightness", "100");
		// More than one new message shows both the dim and the wake were sent.
		assertTrue(brightness().size() > before + 1);

		device.tap("Back");
		device.tap("Cameras");
		int playing = brightness().size();
		// On the Cameras page a video plays. None of the messages sent after entering the page may
		// be the dim level 20.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		device.waitSeconds(0.2);
		assertFalse(brightness().subList(playing, brightness().size()).contains("20"));
	}

	@Test
	public void brightnessIsSetAgainOnceTheServiceIsBackFromABriefAbsence() throws Exception {
		demo();
		Path socket = LocalServices.path("DimBrightness"), away = socket.resolveSibling("away");
		// Moving the socket file away makes the service unreachable while the panel tries to dim.
		// It is moved back in finally so later tests find it.
		Files.move(socket, away);
		try {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
			device.waitSeconds(0.2);
		} finally {
			Files.move(away, socket);
		}
		int before = brightness().size();
		device.tap("Lights");
		assertLast("DimBrightness", "100");
		// A new message after the tap shows the panel sets 100 again, even though its dim message
		// never arrived.
		assertTrue(brightness().size() > before);
	}

	@Test
	public void firstTouchOnAnIdleScreenOnlyWakesItWhenSoSet() throws Exception {
		// With BacklightIgnoreFirstPress set to 1, the first tap on the dimmed screen only wakes
		// it. Only the second tap sends the button's trigger.
		project("BacklightIgnoreFirstPress", 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		device.waitSeconds(0.2);
		assertLast("DimBrightness", "20");

		device.tap("Lights");
		assertLast("DimBrightness", "100");
		assertFalse(TWStackJni.log().contains("trigger code 101 address 1"));
		device.tap("Lights");
		assertTrue(TWStackJni.log().contains("trigger code 101 address 1"));
	}

	@Test
	public void downloadedProjectWithStaticAddressesConfiguresTheEthernetOnce() throws Exception {
		String ethernet = "com.zyk.ethernetconfig.localsocket";
		// Each address is an int with one octet per byte, e.g. 0xC0A80132 gives C0.A8.01.32, which
		// is 192.168.1.50. With DHCP disabled, these four go to the Ethernet service as one
		// comma-separated message.
		project("NetworkDHCPEnabled", 0, "NetworkStaticIPAddress", 0xC0A80132, "NetworkStaticNetmask", 0xFFFFFF00,
				"NetworkStaticGateway", 0xC0A80101, "NetworkStaticDNSAddress1", 0x08080808);
		assertLast(ethernet, "192.168.1.50,255.255.255.0,192.168.1.1,8.8.8.8");
		int sent = LocalServices.received(ethernet).size();

		device.home();
		device.returnToApp();
		// Real time for the service's thread to record any second message. The count must stay the
		// same, because leaving and returning to the app does not configure the Ethernet again.
		Thread.sleep(500);
		assertEquals(sent, LocalServices.received(ethernet).size());
	}

	@Test
	public void lightSensorChoosesTheBrightOrDarkLevels() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sensors);
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		// The sensor is added before project() starts the panel, so the panel finds it when it
		// starts.
		shadow.addSensor(light);
		project("BacklightALSEnabled", 1);
		assertLast("DimBrightness", "100");

		// A reading of 1 leads, after 2 s of looper time, to the level 60.
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] { 1 }).build());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		device.waitSeconds(0.2);
		assertLast("DimBrightness", "60");
	}
}
