/*
 * Starts the app with StartApp.wifiUp(), a fresh Device and a 1.5-second wait, as PanelTest's
 * welcome() does, and asserts that the welcome activity is on top showing the Get started, Demo
 * and Device info texts and the version.
 */
package com.bravivel.rtipanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravivel.rtipanel.activities.RTIWelcomeActivity;
import com.bravivel.rtipanel.start.Device;
import com.bravivel.rtipanel.start.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	@Test
	public void launcherOpensWelcomeWithItsButtonsAndVersion() {
		StartApp.wifiUp();
		Device device = new Device();
		device.start();
		device.waitSeconds(1.5);

		assertTrue(device.top() instanceof RTIWelcomeActivity);
		assertTrue(device.texts().containsAll(Arrays.asList("Get started", "Demo", "Device info", "v2.1.37")));
	}
}
