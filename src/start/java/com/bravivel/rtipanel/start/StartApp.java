package com.bravivel.rtipanel.start;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's start (./start.sh): the launcher opens RTIStartupActivity on a device whose network is
 * up on Wi-Fi, then the steps given on the command line run in order:
 *   tap TARGET | longpress TARGET | type TARGET TEXT | swipe TARGET left|right | drag TARGET FRACTION
 *   | back | rotate | home | return | wait SECONDS
 * TARGET is a view's id name, #N for the panel element with button ID N, or the text of a button,
 * list row, dialog button or menu item;
 * "longpress back" holds the back key. After the start and after each step the activity in front
 * and the texts on screen are printed and the screen is written to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	static final String SEPARATOR = "\u0001";

	public static void main(String[] args) {
		System.setProperty("rtipanel.steps", String.join(SEPARATOR, args));
		// The app's data folder is there before the app starts, as on a device
		Device.dataFolder();
		Result result = new JUnitCore().run(StartApp.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Puts the emulated device on Wi-Fi, the way a phone on a home network is. */
	public static void wifiUp() {
		network(ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Makes the given network type the active one and, as Android does, sends the sticky
	 * connectivity broadcast; a receiver registered later gets it too.
	 */
	@SuppressWarnings("deprecation")
	public static void network(int type) {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void run() throws Exception {
		List<String> args = new ArrayList<>(Arrays.asList(System.getProperty("rtipanel.steps", "").split(SEPARATOR)));
		args.removeIf(String::isEmpty);
		File[] old = new File("target/screens").listFiles();
		for (File png : old == null ? new File[0] : old)
			png.delete();
		wifiUp();
		// The other programs and devices on the network and the panel's hardware services
		standin.Camera.start();
		standin.LocalServices.start();
		Device device = new Device();
		device.start();
		int shot = 0;
		show(device, "start", shot++);
		while (!args.isEmpty()) {
			String verb = args.remove(0);
			String step = verb;
			switch (verb) {
				case "tap": step += " " + args.get(0); device.tap(args.remove(0)); break;
				case "longpress": step += " " + args.get(0); device.longPress(args.remove(0)); break;
				case "type": step += " " + args.get(0) + " " + args.get(1); device.type(args.remove(0), args.remove(0)); break;
				case "swipe": step += " " + args.get(0) + " " + args.get(1); device.swipe(args.remove(0), args.remove(0)); break;
				case "drag": step += " " + args.get(0) + " " + args.get(1); device.drag(args.remove(0), Float.parseFloat(args.remove(0))); break;
				case "back": device.back(); break;
				case "rotate": device.rotate(); break;
				case "home": device.home(); break;
				case "return": device.returnToApp(); break;
				case "wait": step += " " + args.get(0); device.waitSeconds(Double.parseDouble(args.remove(0))); break;
				default: throw new IllegalArgumentException("unknown step " + verb);
			}
			show(device, step, shot++);
		}
	}

	private static void show(Device device, String step, int shot) throws Exception {
		System.out.println("== after " + step + ": " + (device.top() == null ? "(no activity)" : device.top().getClass().getSimpleName()));
		for (String text : device.texts())
			System.out.println("   " + text.replace("\n", "\n   "));
		for (android.content.Intent intent : device.outside)
			System.out.println("   (sent outside the app: " + intent + ")");
		device.outside.clear();
		if (device.top() == null)
			return;
		File png = new File("target/screens/" + String.format("%02d", shot) + "-" + step.replaceAll("[^A-Za-z0-9.]+", "_") + ".png");
		device.screenshot(png);
		System.out.println("   screen: " + png.getPath());
	}
}
