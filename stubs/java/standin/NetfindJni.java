package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN for the Netfind natives of TWStack-jni (the set-up tool's side of the dedicated panel).
 * NetfindJniInitialize listens on a loopback TCP port (netfind.port in stubs/devices.properties);
 * each request line that arrives goes to Netfind's own private OnNetfindEvent, and SendResponse
 * writes the answer, one line, back on the connection the last request came from.
 */
public final class NetfindJni {
	private static ServerSocket server;
	private static volatile Socket client;

	public static synchronized boolean NetfindJniInitialize(int deviceType, boolean enableSecurity) {
		if (server != null && !server.isClosed())
			return true; // already listening for this machine's set-up tool
		try {
			server = Devices.listen(Devices.setting("netfind.port", 45678), "netfind", NetfindJni::serve);
		} catch (IOException e) {
			System.out.println("[netfind] cannot listen: " + e);
			return false;
		}
		System.out.println("[netfind] listening on port " + server.getLocalPort() + ", device type " + deviceType + ", security " + (enableSecurity ? "on" : "off"));
		return true;
	}

	private static void serve(Socket socket) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				client = socket;
				System.out.println("[netfind] request " + line);
				Method event = Class.forName("com.bravivel.rtipanel.Netfind", true, NetfindJni.class.getClassLoader())
						.getDeclaredMethod("OnNetfindEvent", int.class, int.class, String.class);
				event.setAccessible(true);
				event.invoke(null, 0, 0, line);
			}
		} catch (Exception e) {
			System.out.println("[netfind] connection ended: " + e);
		}
	}

	public static boolean NetfindJniSendResponse(String response) {
		System.out.println("[netfind] response " + response);
		Socket to = client;
		if (to == null)
			return false;
		try {
			OutputStream out = to.getOutputStream();
			out.write((response + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean NetfindJniSetDeviceInfo(int modelCode, int majorVersion, int minorVersion, String model, String deviceName, String assetsPath) {
		System.out.println("[netfind] device info " + modelCode + " " + majorVersion + "." + minorVersion + " " + model + " " + deviceName);
		return true;
	}

	public static boolean NetfindJniSetDeviceLocation(String location) {
		System.out.println("[netfind] location " + location);
		return true;
	}

	public static synchronized boolean NetfindJniUninitialize() {
		try {
			if (server != null)
				server.close();
		} catch (IOException e) {
			return false;
		}
		server = null;
		return true;
	}
}
