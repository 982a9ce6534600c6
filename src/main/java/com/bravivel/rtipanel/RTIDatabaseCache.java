/*
 * Keeps the panel's saved state in the SharedPreferences handed to setPrefs, alongside the
 * downloaded project file in the app's databases folder. Every other method reads the static
 * m_prefs, so setPrefs has to run before any of them. Byte values such as the project version and
 * the password go through getBytes and putBytes as Base64 text, and a downloaded project is only
 * reported when both its saved version and its file are present. Every write uses commit, which
 * stores the change before returning.
 */
package com.bravivel.rtipanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Base64;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps what the panel remembers between starts in the SharedPreferences handed to setPrefs: the
 * downloaded project's version, the password, the menu flags, the last connection and the manually
 * added servers.
 */
public class RTIDatabaseCache {
	private static final String kDatabaseName = "rtipanel.db";
	private static final String kDemoDatabaseName = "rtipanel_demo.db";
	private static final String kDemoAssetName = "rtipanel_demo.db";

	private static final String kKeyDatabaseVersion = "DatabaseVersion";
	private static final String kKeyPassword = "Password";
	private static final String kKeySavePassword = "SavePassword";
	private static final String kKeyScaleToDevice = "ScaleToDevice";
	private static final String kKeyLastConnectMode = "LastConnectMode";
	private static final String kKeyLastUsedLANAddress = "LastUsedLANAddress";
	private static final String kKeyManualServers = "ManualServers";
	private static final String kKeyEthernetConfig = "EthernetConfig";
	private static final String kKeyStartupInstallFile = "StartupInstallFile";
	private static final String kKeyStartupInstallFileOperation = "StartupInstallFileOperation";
	private static final String kKeyStartupInstallOTAUpdate = "StartupInstallOTAUpdate";

	/**
	 * Shared by every caller, since all members are static; setPrefs replaces it.
	 */
	private static SharedPreferences m_prefs;

	public static void setPrefs(SharedPreferences prefs) {
		m_prefs = prefs;
	}

	// A project counts as downloaded once its version is saved and its file is there.
	public static boolean hasDatabase(Context ctx) {
		// A version saved with no file left behind, or a file with no saved version, both count as
		// no project.
		return getDatabaseVersion() != null && new File(getDatabaseFilePath(ctx)).exists();
	}

	public static void clearDatabase(Context ctx) {
		m_prefs.edit().remove(kKeyDatabaseVersion).commit();
		new File(getDatabaseFilePath(ctx)).delete();
	}

	// Drops the cached project files; the demo copy is made again when the demo is next opened.
	public static void clearCache(Context ctx) {
		clearDatabase(ctx);
		new File(getDemoDatabaseFilePath(ctx)).delete();
	}

	public static byte[] getDatabaseVersion() {
		return getBytes(kKeyDatabaseVersion);
	}

	public static void setDatabaseVersion(byte[] version) {
		putBytes(kKeyDatabaseVersion, version);
	}

	public static String getDatabaseName() {
		return kDatabaseName;
	}

	public static String getDatabaseFilePath(Context ctx) {
		// getDatabasePath only builds the path in the app's databases folder; the file need not
		// exist.
		return ctx.getDatabasePath(kDatabaseName).getPath();
	}

	public static String getDemoDatabaseName(Configuration config) {
		return kDemoAssetName;
	}

	public static String getDemoDatabaseFilePath(Context ctx) {
		return ctx.getDatabasePath(kDemoDatabaseName).getPath();
	}

	public static byte[] getPassword() {
		byte[] password = getBytes(kKeyPassword);
		// Callers always get an array, empty when no password was saved.
		return (password == null) ? new byte[0] : password;
	}

	public static void setPassword(byte[] password) {
		putBytes(kKeyPassword, password);
	}

	public static void clearPassword() {
		m_prefs.edit().remove(kKeyPassword).commit();
	}

	public static boolean getSavePasswordFlag() {
		return m_prefs.getBoolean(kKeySavePassword, false);
	}

	public static void setSavePasswordFlag(boolean flag) {
		m_prefs.edit().putBoolean(kKeySavePassword, flag).commit();
	}

	public static boolean getScaleToDeviceFlag() {
		return m_prefs.getBoolean(kKeyScaleToDevice, false);
	}

	public static void setScaleToDeviceFlag(boolean flag) {
		m_prefs.edit().putBoolean(kKeyScaleToDevice, flag).commit();
	}

	public static int getLastConnectMode() {
		// -1 is the value when no mode has been saved yet.
		return m_prefs.getInt(kKeyLastConnectMode, -1);
	}

	public static void setLastConnectMode(int mode) {
		m_prefs.edit().putInt(kKeyLastConnectMode, mode).commit();
	}

	public static String getLastUsedLANAddress() {
		return m_prefs.getString(kKeyLastUsedLANAddress, null);
	}

	public static void setLastUsedLANAddress(String address) {
		m_prefs.edit().putString(kKeyLastUsedLANAddress, address).commit();
	}

	public static List<String> getManualServers() {
		// The list is stored as one string with a newline between entries, e.g. "a" and "b" stored
		// as "a\nb".
		String servers = m_prefs.getString(kKeyManualServers, null);
		// An empty list is stored as "" and so reads back as null, like a list never saved.
		if (servers == null || servers.isEmpty())
			return null;
		// split drops trailing empty strings, so ["a", ""] is stored as "a\n" and reads back as
		// ["a"]; the copy into ArrayList gives a list that can grow.
		return new ArrayList<String>(Arrays.asList(servers.split("\n")));
	}

	public static void setManualServers(List<String> servers) {
		m_prefs.edit().putString(kKeyManualServers, String.join("\n", servers)).commit();
	}

	public static String getCurrentEthernetConfigString() {
		// An empty string, not null, when no configuration was saved.
		return m_prefs.getString(kKeyEthernetConfig, "");
	}

	public static void setCurrentEthernetConfigString(String config) {
		m_prefs.edit().putString(kKeyEthernetConfig, config).commit();
	}

	public static void setStartupInstallFile(String path) {
		m_prefs.edit().putString(kKeyStartupInstallFile, path).commit();
	}

	public static void setStartupInstallFileOperation(int operation) {
		m_prefs.edit().putInt(kKeyStartupInstallFileOperation, operation).commit();
	}

	public static void setStartupInstallOTAUpdate(boolean update) {
		m_prefs.edit().putBoolean(kKeyStartupInstallOTAUpdate, update).commit();
	}

	private static byte[] getBytes(String key) {
		String value = m_prefs.getString(key, null);
		// A missing key gives null rather than an empty array.
		return (value == null) ? null : Base64.decode(value, Base64.NO_WRAP);
	}

	private static void putBytes(String key, byte[] value) {
		// NO_WRAP keeps the encoded text on one line, e.g. bytes {1, 2, 3} are stored as "AQID".
		m_prefs.edit().putString(key, Base64.encodeToString(value, Base64.NO_WRAP)).commit();
	}
}
