package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** STAND-IN helper: reads stubs/devices.properties (or -Drtipanel.devices=PATH). */
final class Devices {
	static String setting(String key, String def) {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(System.getProperty("rtipanel.devices", "stubs/devices.properties"))) {
			p.load(in);
		} catch (IOException e) {
			return def;
		}
		return p.getProperty(key, def).trim();
	}

	static int setting(String key, int def) {
		return Integer.parseInt(setting(key, String.valueOf(def)));
	}
}
