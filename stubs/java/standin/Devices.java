package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

/**
 * STAND-IN helper: reads the stand-ins' settings files, stubs/devices.properties (or
 * -Drtipanel.devices=PATH) among them, and listens on this machine's loopback ports for them.
 */
final class Devices {
	/** The settings file named by the system property, else the given one; empty where there is none. */
	static Properties load(String property, String path) {
		Properties p = new Properties();
		String file = System.getProperty(property, path);
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		} catch (IOException e) {
			System.out.println("[settings] none at " + file + ": " + e);
		}
		return p;
	}

	static String setting(String key, String def) {
		return load("rtipanel.devices", "stubs/devices.properties").getProperty(key, def).trim();
	}

	static int setting(String key, int def) {
		return Integer.parseInt(setting(key, String.valueOf(def)));
	}

	interface Client {
		void serve(Socket socket) throws IOException;
	}

	/** Listens on a loopback port; each connection is served on a thread of its own, until the server is closed. */
	static ServerSocket listen(int port, String name, Client client) throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					Thread serving = new Thread(() -> {
						try {
							client.serve(socket);
						} catch (IOException e) {
							System.out.println("[" + name + "] client left");
						}
					}, name + "-client");
					serving.setDaemon(true);
					serving.start();
				} catch (IOException e) {
					return;
				}
			}
		}, name + "-" + port);
		accept.setDaemon(true);
		accept.start();
		return server;
	}
}
