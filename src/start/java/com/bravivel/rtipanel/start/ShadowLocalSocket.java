package com.bravivel.rtipanel.start;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;

/**
 * The device's local socket namespace: a LocalSocket connects to the UNIX socket of the same name
 * in the sockets folder of stubs/devices.properties (target/sockets), where the stand-ins of the
 * panel's hardware services listen (standin.LocalServices). Robolectric has no local sockets.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
	private SocketChannel channel;

	@Implementation
	protected void connect(LocalSocketAddress endpoint) throws IOException {
		channel = SocketChannel.open(StandardProtocolFamily.UNIX);
		channel.connect(UnixDomainSocketAddress.of(standin.LocalServices.path(endpoint.getName())));
	}

	@Implementation
	protected OutputStream getOutputStream() throws IOException {
		if (channel == null)
			throw new IOException("not connected");
		return Channels.newOutputStream(channel);
	}

	@Implementation
	protected InputStream getInputStream() throws IOException {
		if (channel == null)
			throw new IOException("not connected");
		return Channels.newInputStream(channel);
	}

	@Implementation
	protected void close() throws IOException {
		if (channel != null)
			channel.close();
	}
}
