package standin;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * STAND-IN, not the real client stack. The native library TWStack-jni (stubs/native) hands every
 * native method of TWStack here. This class plays the stack together with one in-process
 * controller described by a settings file (stubs/controller.properties, or the file named by the
 * system property rtipanel.controller): it answers discovery broadcasts, lists its devices to a
 * configuring stack, asks for the password, and then always reports NO LICENCE (it never grants a
 * licence). It holds the variable table and the item lists, serves the project file through the
 * file proxy, and logs every trigger code, sustain, driver command, list window and subscription.
 * Answers reach TWStack's own private static On... callbacks on the main looper.
 */
public final class TWStackJni {
	// Codes as TWStack's Constants define them
	static final int TYPE_INT32S = 7, TYPE_STRING = 4, TYPE_IMAGE = 5, TYPE_BOOLEAN = 6, TYPE_INVALID = 9;
	static final int TUNNEL_DISCONNECTED = 1, TUNNEL_PASSWORD_REQUEST = 2, TUNNEL_NO_LICENSE = 5,
			TUNNEL_PASSWORD_INCORRECT = 6, TUNNEL_AUTHENTICATE_TIMEOUT = 7;
	static final int FP_META = 0, FP_FIRST_BLOCK = 1, FP_BLOCK = 2, FP_EOF = 3, FP_TIMEOUT = 4;
	static final int LIST_NEW = 0x0001;
	static final int BLOCK_SIZE = 4096, BLOCK_INTERVAL_MS = 20;

	private static final List<String> log = new ArrayList<String>();
	private static final Map<Integer, Object[]> variables = new HashMap<Integer, Object[]>();
	private static final Map<Integer, List<String>> lists = new HashMap<Integer, List<String>>();
	private static Properties settings = new Properties();
	private static Handler main;
	private static boolean discovery;
	private static boolean configured;
	private static boolean authenticating;
	private static String address;
	private static byte[] enteredPassword;
	private static int attempt;
	private static int transfer;
	private static int fileHandle;
	private static boolean sending;

	/** What reached the controller since the stack was initialized, one line each, oldest first. */
	public static synchronized List<String> log() {
		return new ArrayList<String>(log);
	}

	static synchronized void log(String line) {
		log.add(line);
		System.out.println("[controller] " + line);
	}

	// ---------------------------------------------------------------- settings

	static void loadSettings() {
		settings = Devices.load("rtipanel.controller", "stubs/controller.properties");
	}

	static String setting(String key, String def) {
		return settings.getProperty(key, def).trim();
	}

	static int setting(String key, int def) {
		return Integer.parseInt(setting(key, String.valueOf(def)));
	}

	static byte[] hex(String text) {
		String digits = text.replaceAll("[^0-9A-Fa-f]", "");
		byte[] out = new byte[digits.length() / 2];
		for (int i = 0; i < out.length; i++)
			out[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		return out;
	}

	static void seedTable() {
		variables.clear();
		lists.clear();
		for (String key : settings.stringPropertyNames()) {
			String value = settings.getProperty(key).trim();
			if (key.startsWith("var.")) {
				int colon = value.indexOf(':');
				String kind = value.substring(0, colon), text = value.substring(colon + 1);
				int id = Integer.parseInt(key.substring(4));
				if (kind.equals("bool"))
					variables.put(id, new Object[] { TYPE_BOOLEAN, Boolean.parseBoolean(text) });
				else if (kind.equals("int"))
					variables.put(id, new Object[] { TYPE_INT32S, Integer.parseInt(text) });
				else if (kind.equals("image"))
					variables.put(id, new Object[] { TYPE_IMAGE, text });
				else
					variables.put(id, new Object[] { TYPE_STRING, text });
			} else if (key.startsWith("list.")) {
				lists.put(Integer.parseInt(key.substring(5)), new ArrayList<String>(Arrays.asList(value.split("\\|"))));
			}
		}
	}

	// ---------------------------------------------------------------- callbacks into TWStack

	static void callback(final String name, long delayMs, final Object... args) {
		main.postDelayed(new Runnable() {
			public void run() {
				invoke(name, args);
			}
		}, delayMs);
	}

	static void invoke(String name, Object... args) {
		try {
			Class<?> stack = Class.forName("com.bravivel.rtipanel.TWStack", true, TWStackJni.class.getClassLoader());
			for (Method m : stack.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					m.invoke(null, args);
					return;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void tunnel(final int event, long delayMs, final int forAttempt) {
		main.postDelayed(new Runnable() {
			public void run() {
				if (forAttempt != attempt)
					return;
				authenticating = false;
				log("tunnel event " + event);
				invoke("OnTunnel", event);
			}
		}, delayMs);
	}

	// ---------------------------------------------------------------- stack set-up

	public static boolean TWStackJniInitialize(int deviceType, boolean stackAsService, int keyLen) {
		main = new Handler(Looper.getMainLooper());
		synchronized (TWStackJni.class) {
			log.clear();
		}
		loadSettings();
		seedTable();
		discovery = false;
		configured = false;
		authenticating = false;
		address = null;
		log("stack initialized, device type " + deviceType);
		return true;
	}

	public static boolean TWStackJniUninitialize() {
		log("stack uninitialized");
		return true;
	}

	public static byte[] TWStackJniCreateSHA1(String key) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(key.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static boolean TWStackJniEnableStack(boolean enable) {
		log("stack " + (enable ? "enabled" : "disabled"));
		return true;
	}

	public static void TWStackJniSetServerData(byte[] serverKey, byte[] randomData) {
		configured = serverKey != null;
	}

	public static void TWStackJniSetClientData(byte[] clientKey, byte[] deviceID, byte[] clientID, int rtiAddress, byte[] epid) {
	}

	public static void TWStackJniEthTCPxSetRTIAddress(int rtiAddress) {
	}

	public static void TWStackJniEnableEthXport() {
	}

	public static void TWStackJniDisableEthXport() {
	}

	public static int TWStackJniGetDeviceHeight(String deviceName) {
		return 0;
	}

	public static int TWStackJniGetDeviceWidth(String deviceName) {
		return 0;
	}

	// ---------------------------------------------------------------- discovery

	public static void TWStackJniEnableLANDiscovery() {
		discovery = true;
	}

	public static void TWStackJniDisableLANDiscovery() {
		discovery = false;
	}

	public static void TWStackJniSendLANDiscoveryBroadcast() {
		if (!discovery)
			return;
		try {
			byte[] ip = InetAddress.getByName(setting("address", "127.0.0.1")).getAddress();
			callback("OnDiscovery", 0, hex(setting("epid", "")), setting("rtiAddress", 1), ip, 0,
					hex(setting("mac", "")), setting("name", "Controller"));
		} catch (IOException e) {
			log("discovery: bad address " + e);
		}
	}

	// ---------------------------------------------------------------- tunnel

	public static void TWStackJniSetAddresses(String addr, int port, boolean lanMode) {
		attempt++;
		address = addr;
		enteredPassword = null;
		if (addr == null) {
			authenticating = false;
			return;
		}
		loadSettings();
		log("connect to " + addr + ":" + port + (lanMode ? " (LAN)" : "") + (configured ? "" : " to configure"));
		authenticating = true;
		if (!addr.trim().equals(setting("address", "127.0.0.1"))) {
			// nobody answers at that address
			tunnel(TUNNEL_AUTHENTICATE_TIMEOUT, setting("authTimeoutSeconds", 3) * 1000L, attempt);
		} else if (!configured) {
			final int forAttempt = attempt;
			final String[] devices = setting("devices", "").split(",");
			main.post(new Runnable() {
				public void run() {
					if (forAttempt != attempt)
						return;
					authenticating = false;
					log("device list " + Arrays.toString(devices));
					invoke("OnDeviceRequest", (Object) devices);
				}
			});
		} else {
			authenticate();
		}
	}

	public static void TWStackJniEnterDevice(String device) {
		log("enter device " + device);
		authenticating = true;
		authenticate();
	}

	public static byte[] TWStackJniEncryptPassword(String plainText) {
		return TWStackJniCreateSHA1("password:" + plainText);
	}

	public static void TWStackJniEnterEncryptedPassword(byte[] password) {
		log("password entered");
		enteredPassword = password;
		authenticate();
	}

	public static void TWStackJniClearPassword() {
		enteredPassword = null;
	}

	// Password first, when one is set; then the licence check, which always refuses.
	static void authenticate() {
		String password = setting("password", "");
		if (!password.isEmpty() && enteredPassword == null)
			tunnel(TUNNEL_PASSWORD_REQUEST, 0, attempt);
		else if (!password.isEmpty() && !Arrays.equals(enteredPassword, TWStackJniEncryptPassword(password)))
			tunnel(TUNNEL_PASSWORD_INCORRECT, 0, attempt);
		else
			tunnel(TUNNEL_NO_LICENSE, 0, attempt);
	}

	public static boolean TWStackJniTwTunnelConnectNow() {
		log("connect now");
		return true;
	}

	public static boolean TWStackJniTwTunnelCloseNow() {
		log("close now");
		callback("OnTunnel", 0, TUNNEL_DISCONNECTED);
		return true;
	}

	public static boolean TWStackJniTwTunnelIsAuthenticating() {
		return authenticating;
	}

	public static int TWStackJniTwTunnelGetState() {
		return TUNNEL_DISCONNECTED;
	}

	public static String TWStackJniTwTunnelGetAddressInUseAddress() {
		return address == null ? "" : address;
	}

	// ---------------------------------------------------------------- variables and lists

	static boolean set(int id, int type, Object value) {
		Object[] old = variables.get(id);
		variables.put(id, new Object[] { type, value });
		if (old == null || !old[1].equals(value))
			callback("OnSysvarChanged", 0, id, 0);
		return true;
	}

	/** The controller's side: it changes one of its variables (keeping its type) or list rows. */
	public static synchronized void controllerSets(int id, Object value) {
		set(id, (Integer) variables.get(id)[0], value);
	}

	public static synchronized void controllerList(int id, String... rows) {
		lists.put(id, new ArrayList<String>(Arrays.asList(rows)));
	}

	public static boolean TWStackJniSetDBEntryAsBool(int id, boolean value) {
		return set(id, TYPE_BOOLEAN, value);
	}

	public static boolean TWStackJniSetDBEntryAsInt(int id, int value) {
		return set(id, TYPE_INT32S, value);
	}

	public static boolean TWStackJniSetDBEntryAsString(int id, String value) {
		return set(id, TYPE_STRING, value == null ? "" : value);
	}

	public static boolean TWStackJniGetDBEntryAsBool(int id) {
		Object[] v = variables.get(id);
		if (v == null)
			return false;
		return (v[1] instanceof Boolean) ? (Boolean) v[1] : (v[1] instanceof Integer) && (Integer) v[1] != 0;
	}

	public static int TWStackJniGetDBEntryAsInt(int id) {
		Object[] v = variables.get(id);
		if (v == null)
			return 0;
		return (v[1] instanceof Integer) ? (Integer) v[1] : (v[1] instanceof Boolean) && (Boolean) v[1] ? 1 : 0;
	}

	public static String TWStackJniGetDBEntryAsString(int id) {
		Object[] v = variables.get(id);
		return v == null ? "" : String.valueOf(v[1]);
	}

	public static String TWStackJniGetDBEntryAsURL(int id) {
		return TWStackJniGetDBEntryAsString(id);
	}

	public static int TWStackJniTwSvDbGetItemType(int id) {
		Object[] v = variables.get(id);
		return v == null ? TYPE_INVALID : (Integer) v[0];
	}

	public static int TWStackJniGetItemListCount(int id) {
		List<String> list = lists.get(id);
		return list == null ? 0 : list.size();
	}

	public static String TWStackJniGetItemListText(int id, int index) {
		List<String> list = lists.get(id);
		// a row the controller has not sent (yet) is not available: null
		return (list == null || index < 0 || index >= list.size()) ? null : list.get(index);
	}

	public static void TWStackJniAddSubscriptions(int count, int[] ids, int[] addresses) {
		for (int i = 0; i < count; i++) {
			log("subscribe " + ids[i] + " at " + addresses[i]);
			if (variables.containsKey(ids[i]))
				callback("OnSysvarChanged", 0, ids[i], 0);
		}
	}

	public static void TWStackJniAddListSubscriptions(int count, int[] ids, int[] addresses) {
		for (int i = 0; i < count; i++) {
			log("subscribe list " + ids[i] + " at " + addresses[i]);
			if (lists.containsKey(ids[i]))
				callback("OnSysVarListChange", 0, ids[i], LIST_NEW, 0, lists.get(ids[i]).size());
		}
	}

	public static boolean TWStackJniTwSvClientUnsubscribe() {
		log("unsubscribe all");
		return true;
	}

	public static void TWStackJniClientSetWindow(int listID, int windowBase, int windowSize) {
		log("list window " + listID + " from " + windowBase + " size " + windowSize);
	}

	// ---------------------------------------------------------------- commands

	public static boolean TWStackJniSetSustain(boolean sustain) {
		log("sustain " + (sustain ? "on" : "off"));
		return true;
	}

	public static boolean TWStackJniSendTriggerCode(int code, int value) {
		log("trigger code " + code + " address " + value);
		return true;
	}

	// The app hands over (driver, function, processor) and its whole parameter array; the typed
	// parameters are logged (SysVarType ordinals: 1 string, 2 bool, 3 int).
	public static boolean TWStackJniSendDriverCommand(int driver, int function, int processor, boolean synchronous, Object[] params) {
		StringBuilder text = new StringBuilder();
		for (Object p : params == null ? new Object[0] : params) {
			try {
				Field type = p.getClass().getDeclaredField("type");
				type.setAccessible(true);
				int kind = type.getInt(p);
				String field = kind == 1 ? "stringValue" : kind == 2 ? "boolValue" : kind == 3 ? "intValue" : null;
				if (field != null)
					text.append(text.length() == 0 ? "" : ", ").append(p.getClass().getField(field).get(p));
			} catch (ReflectiveOperationException e) {
				text.append("?");
			}
		}
		log("driver command " + driver + " function " + function + " processor " + processor + " (" + text + ")");
		return true;
	}

	// ---------------------------------------------------------------- file proxy

	static File projectFile() {
		return new File(setting("projectFile", "src/main/assets/rtipanel_demo.db"));
	}

	public static boolean TWStackJniTwFileProxyGetFileMeta() {
		loadSettings();
		File file = projectFile();
		log("file metadata asked");
		if (!file.exists()) {
			callback("OnFileProxy", setting("fileTimeoutSeconds", 3) * 1000L, FP_TIMEOUT, -1, null, null, 0, 0, null);
			return true;
		}
		callback("OnFileProxy", 0, FP_META, -1, null, hex(setting("projectVersion", "01")), (int) file.length(), 0,
				setting("projectName", file.getName()));
		return true;
	}

	public static int TWStackJniTwFileProxyGetFile(String filename) {
		final int handle = ++fileHandle;
		final int forTransfer = ++transfer;
		sending = true;
		log("file asked: " + filename);
		final byte[] data;
		try {
			data = Files.readAllBytes(projectFile().toPath());
		} catch (IOException e) {
			sending = false;
			callback("OnFileProxy", setting("fileTimeoutSeconds", 3) * 1000L, FP_TIMEOUT, handle, null, null, 0, 0, filename);
			return handle;
		}
		for (int offset = 0, block = 0; offset <= data.length; offset += BLOCK_SIZE, block++) {
			final int from = offset, to = Math.min(data.length, offset + BLOCK_SIZE);
			final boolean last = to >= data.length;
			main.postDelayed(new Runnable() {
				public void run() {
					if (forTransfer != transfer)
						return;
					invoke("OnFileProxy", from == 0 ? FP_FIRST_BLOCK : FP_BLOCK, handle, Arrays.copyOfRange(data, from, to),
							null, data.length, to, filename);
					if (last) {
						transfer++;
						sending = false;
						invoke("OnFileProxy", FP_EOF, handle, null, null, data.length, data.length, filename);
					}
				}
			}, (long) (block + 1) * BLOCK_INTERVAL_MS);
			if (last)
				break;
		}
		return handle;
	}

	public static boolean TWStackJniTwFileProxyCancelAll() {
		log("file transfers cancelled");
		transfer++;
		sending = false;
		return true;
	}

	public static boolean TWStackJniTwFileProxyIsInProgress() {
		return sending;
	}
}
