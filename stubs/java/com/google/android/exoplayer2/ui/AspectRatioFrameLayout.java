/*
 * STAND-IN for the ExoPlayer 2 fork the RTSP view was built with (not published): only the
 * classes and members RTIRTSPVideo uses. See SimpleExoPlayer for what the player does.
 */
package com.google.android.exoplayer2.ui;

public final class AspectRatioFrameLayout {
	public static final int RESIZE_MODE_FIT = 0;
	public static final int RESIZE_MODE_FILL = 3;
}
