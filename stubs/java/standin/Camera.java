package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * STAND-IN for a network camera on this machine. On camera.port (stubs/devices.properties) it
 * answers an HTTP GET with basic authentication: without the right user:password it asks for them
 * (401); with them it streams multipart/x-mixed-replace JPEG frames that it draws itself (a sky
 * blue picture with a bar that moves a step each frame), five a second, until the client leaves.
 * On camera.rtspPort it only accepts connections, as an RTSP stream address does.
 */
public final class Camera {
	private static final List<ServerSocket> servers = new ArrayList<>();
	private static volatile int framesSent;

	public static synchronized void start() throws IOException {
		if (!servers.isEmpty())
			return;
		final String expected = "Basic " + Base64.getEncoder().encodeToString(
				(Devices.setting("camera.user", "demo") + ":" + Devices.setting("camera.password", "demo")).getBytes(StandardCharsets.UTF_8));
		ServerSocket mjpeg = Devices.listen(Devices.setting("camera.port", 8081), "camera", socket -> stream(socket, expected));
		ServerSocket rtsp = Devices.listen(Devices.setting("camera.rtspPort", 8554), "camera", socket -> System.out.println("[camera] RTSP client connected"));
		servers.add(mjpeg);
		servers.add(rtsp);
		System.out.println("[camera] MJPEG on port " + mjpeg.getLocalPort() + ", RTSP on port " + rtsp.getLocalPort());
	}

	/** The camera is switched off: both ports refuse connections until the next start. */
	public static synchronized void stop() throws IOException {
		for (ServerSocket server : servers)
			server.close();
		servers.clear();
	}

	public static int framesSent() {
		return framesSent;
	}

	private static void stream(Socket socket, String expected) throws IOException {
		try (Socket s = socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			String authorization = null;
			for (String line; (line = in.readLine()) != null && !line.isEmpty();)
				if (line.toLowerCase().startsWith("authorization:"))
					authorization = line.substring(14).trim();
			OutputStream out = s.getOutputStream();
			if (!expected.equals(authorization)) {
				System.out.println("[camera] " + (authorization == null ? "asked for credentials" : "wrong user:password"));
				out.write(("HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: Basic realm=\"camera\"\r\n"
						+ "Content-Length: 0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				return;
			}
			System.out.println("[camera] streaming to an authorized client");
			out.write("HTTP/1.1 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=frame\r\nConnection: close\r\n\r\n"
					.getBytes(StandardCharsets.ISO_8859_1));
			for (int frame = 0;; frame++) {
				byte[] jpeg = frame(frame);
				out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
						.getBytes(StandardCharsets.ISO_8859_1));
				out.write(jpeg);
				out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				framesSent++;
				Thread.sleep(200);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static byte[] frame(int number) throws IOException {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(90, 160, 230));
		g.fillRect(0, 0, 160, 120);
		g.setColor(new Color(250, 210, 40));
		g.fillRect((number * 8) % 160, 90, 20, 20);
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		return jpeg.toByteArray();
	}
}
