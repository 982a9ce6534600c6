/*
 * Drives the app from its welcome screen on Wi-Fi to check the controller list, manually added
 * addresses, choosing a device, and the password and licence dialogs that follow. Each test gets a
 * fresh Device in @Before and waits 1.5 s so start-up has settled before the first tap.
 * changedSettings lets a test point a system property at a copy of a settings file with one line
 * changed. @After clears the controller property so a later test reads the default file again.
 */
package com.bravivel.rtipanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.EditText;

import com.bravivel.rtipanel.activities.RTIDeviceListActivity;
import com.bravivel.rtipanel.activities.RTIPasswordActivity;
import com.bravivel.rtipanel.activities.RTIServerListActivity;
import com.bravivel.rtipanel.activities.RTIWelcomeActivity;
import com.bravivel.rtipanel.start.Device;
import com.bravivel.rtipanel.start.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.TWStackJni;

/** Jobs 3 to 7: finding, adding and choosing a controller, its password, and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
	private Device device;

	@Before
	public void startOnWifi() {
		StartApp.wifiUp();
		device = new Device();
		// start() must come before any tap or find on the device.
		device.start();
		device.waitSeconds(1.5);
	}

	@After
	public void defaultController() {
		// Without this, a changed copy set by changedSettings would stay in force for the tests
		// that run after this one.
		System.clearProperty("rtipanel.controller");
	}

	/** Points a stand-in, through its system property, at a copy of its settings file with one line changed. */
	static void changedSettings(String property, String path, String line, String changed) throws Exception {
		// The line is matched only between two newlines, so it cannot be the file's first or last
		// line, and a partial match such as "password=x" for "password=" is not accepted.
		String settings = new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
		// Fails with the line as its message when the line is absent, so a test never runs against
		// an unchanged copy by mistake.
		assertTrue(line, settings.contains("\n" + line + "\n"));
		File file = File.createTempFile("settings", ".properties");
		file.deleteOnExit();
		// replace changes every whole-line occurrence, not just the first.
		Files.write(file.toPath(), settings.replace("\n" + line + "\n", "\n" + changed + "\n").getBytes("UTF-8"));
		System.setProperty(property, file.getPath());
	}

	@Test
	public void getStartedListsTheControllerFoundOnTheLan() {
		device.tap("Get started");

		assertTrue(device.top() instanceof RTIServerListActivity);
		// subList(1, 4) skips the first screen text and takes the next three, in the order the
		// list shows them.
		assertEquals(Arrays.asList("Local Network", "RTI Controller", "127.0.0.1"), device.texts().subList(1, 4));
	}

	@Test
	public void addedAddressIsListedKeptAndDeletedByLongPress() {
		device.tap("Get started");
		device.tap("Add controller");
		// An address of only spaces is not saved, so no "Manually Configured" section appears
		// afterwards.
		device.type("newServerAddressTextView", "  ");
		device.tap("Save");
		assertFalse(device.texts().contains("Manually Configured"));

		device.tap("Add controller");
		device.type("newServerAddressTextView", "10.1.2.3");
		device.tap("Save");
		// Leaving and reopening the list shows that the address was kept and not just drawn once.
		device.back();
		device.tap("Get started");
		assertTrue(device.texts().containsAll(Arrays.asList("Manually Configured", "10.1.2.3")));

		device.longPress("10.1.2.3");
		device.tap("Delete \"10.1.2.3\"");
		assertFalse(device.texts().contains("10.1.2.3"));
		// Once the only manual address is deleted, the cache reports null rather than an empty
		// list.
		assertEquals(null, RTIDatabaseCache.getManualServers());
	}

	@Test
	public void choosingTheControllerListsItsDevicesAndEntersTheOneTapped() {
		device.tap("Get started");
		device.tap("RTI Controller");
		assertTrue(device.top() instanceof RTIDeviceListActivity);
		assertTrue(device.texts().containsAll(Arrays.asList("Living Room", "Kitchen")));

		device.tap("Kitchen");
		assertTrue(TWStackJni.log().contains("enter device Kitchen"));
	}

	@Test
	public void wrongPasswordAsksAgainAndASavedOneIsSentByItself() throws Exception {
		// The default file has an empty password; "secret" makes Kitchen ask for one.
		changedSettings("rtipanel.controller", "stubs/controller.properties", "password=", "password=secret");
		device.tap("Get started");
		device.tap("RTI Controller");
		device.tap("Kitchen");
		assertTrue(device.top() instanceof RTIPasswordActivity);

		EditText field = (EditText) device.find("passwordTextView");
		device.tap("showPasswordCheckbox");
		// Masking with TYPE_MASK_VARIATION keeps only the variation bits, because the input type
		// also carries class and flag bits.
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, field.getInputType() & InputType.TYPE_MASK_VARIATION);
		device.tap("showPasswordCheckbox");
		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType() & InputType.TYPE_MASK_VARIATION);

		device.type("passwordTextView", "wrong");
		device.tap("OK");
		assertTrue(device.texts().contains("Incorrect Password"));
		device.tap("Cancel");
		assertTrue(device.top() instanceof RTIPasswordActivity);

		device.type("passwordTextView", "secret");
		device.tap("savePasswordCheckbox");
		device.tap("OK");
		// The right password gets past the password check, so the next thing shown is the licence
		// refusal.
		assertTrue(device.texts().contains("License Error"));

		device.tap("Cancel");
		device.tap("Get started");
		device.tap("RTI Controller");
		// With the password saved, choosing Kitchen again must skip the password screen and go
		// straight to the licence refusal on the welcome screen.
		device.tap("Kitchen");
		assertTrue(device.top() instanceof RTIWelcomeActivity);
		assertTrue(device.texts().contains("License Error"));
	}

	@Test
	public void licenceIsRefusedAndTheStackLeftUnconfigured() {
		device.tap("Get started");
		device.tap("RTI Controller");
		device.tap("Living Room");

		assertTrue(device.texts().containsAll(Arrays.asList("License Error", "Cancel")));
		assertEquals(TWStack.OperationMode.OPERATION_MODE_UNCONFIGURED, TWStack.GetOperationMode());
	}

	@Test
	public void anAddressWhereNobodyAnswersEndsInTheConfigurationError() {
		device.tap("Get started");
		device.tap("Add controller");
		device.type("newServerAddressTextView", "10.9.9.9");
		device.tap("Save");
		device.tap("10.9.9.9");
		assertTrue(device.top() instanceof RTIDeviceListActivity);

		// The 3.5 s of device time is long enough for the unanswered connection to give up and
		// return to the welcome screen.
		device.waitSeconds(3.5);
		assertTrue(device.top() instanceof RTIWelcomeActivity);
		assertTrue(device.texts().contains("Configuration Error"));
	}
}
