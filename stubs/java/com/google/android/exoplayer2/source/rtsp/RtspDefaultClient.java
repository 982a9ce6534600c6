/*
 * STAND-IN for the ExoPlayer 2 fork the RTSP view was built with (not published): only the
 * classes and members RTIRTSPVideo uses. See SimpleExoPlayer for what the player does.
 */
package com.google.android.exoplayer2.source.rtsp;

public final class RtspDefaultClient {
	public static Factory factory() {
		return new Factory();
	}

	public static final class Factory {
		int flags;
		int natMethod;

		public Factory setFlags(int newFlags) {
			flags = newFlags;
			return this;
		}

		public Factory setNatMethod(int method) {
			natMethod = method;
			return this;
		}
	}
}
