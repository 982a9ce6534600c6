package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the dedicated panel's hardware services behind local sockets: the backlight
 * (DimBrightness, a level 0-100), the root-shell service (su_server, a shell command: recorded,
 * never run) and the Ethernet configuration (com.zyk.ethernetconfig.localsocket). Each listens on
 * a UNIX socket of that name in the sockets folder of stubs/devices.properties, reads one message
 * a connection, prints it and keeps it.
 */
public final class LocalServices {
	public static final String[] NAMES = { "DimBrightness", "su_server", "com.zyk.ethernetconfig.localsocket" };
	private static final Map<String, List<String>> received = new HashMap<>();
	private static boolean started;

	public static synchronized void start() {
		if (started)
			return;
		started = true;
		for (String name : NAMES) {
			received.put(name, new ArrayList<>());
			try {
				Path path = path(name);
				Files.createDirectories(path.getParent());
				Files.deleteIfExists(path);
				ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
				server.bind(UnixDomainSocketAddress.of(path));
				Thread accept = new Thread(() -> {
					while (true) {
						try (SocketChannel client = server.accept(); InputStream in = Channels.newInputStream(client)) {
							ByteArrayOutputStream message = new ByteArrayOutputStream();
							in.transferTo(message);
							record(name, message.toString(StandardCharsets.UTF_8));
						} catch (IOException e) {
							return;
						}
					}
				}, "local-service-" + name);
				accept.setDaemon(true);
				accept.start();
			} catch (IOException e) {
				System.out.println("[" + name + "] cannot listen: " + e);
			}
		}
	}

	/** The UNIX socket of the named service, in the sockets folder of stubs/devices.properties. */
	public static Path path(String name) {
		return Paths.get(Devices.setting("sockets", "target/sockets"), name);
	}

	private static synchronized void record(String name, String message) {
		received.get(name).add(message);
		System.out.println("[" + name + "] " + message);
	}

	/** What reached the named service, oldest first. */
	public static synchronized List<String> received(String name) {
		return new ArrayList<>(received.getOrDefault(name, new ArrayList<>()));
	}
}
