/*
 * STAND-IN for the ExoPlayer 2 fork the RTSP view was built with (not published): only the
 * classes and members RTIRTSPVideo uses. See SimpleExoPlayer for what the player does.
 */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
	public ExoPlaybackException(Throwable cause) {
		super(cause);
	}
}
