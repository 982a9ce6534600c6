/*
 * STAND-IN for the ExoPlayer 2 fork the RTSP view was built with (not published): only the
 * classes and members RTIRTSPVideo uses. See SimpleExoPlayer for what the player does.
 */
package com.google.android.exoplayer2.source.rtsp;

import android.net.Uri;

/** The stream's address and the RTP transport asked for (1 UDP, 2 TCP). */
public final class RtspMediaSource {
	private final Uri uri;
	private final int transport;

	RtspMediaSource(Uri uri, int transport) {
		this.uri = uri;
		this.transport = transport;
	}

	public String host() {
		return uri.getHost() == null ? "" : uri.getHost();
	}

	public int port() {
		return uri.getPort() == -1 ? 554 : uri.getPort();
	}

	public static final class Factory {
		private final RtspDefaultClient.Factory client;

		public Factory(RtspDefaultClient.Factory client) {
			this.client = client;
		}

		public RtspMediaSource createRTSPMediaSource(Uri uri, int transport) {
			return new RtspMediaSource(uri, transport);
		}
	}
}
