/*
 * STAND-IN for the ExoPlayer 2 fork the RTSP view was built with (not published): only the
 * classes and members RTIRTSPVideo uses. See SimpleExoPlayer for what the player does.
 */
package com.google.android.exoplayer2.analytics;

import android.view.Surface;

import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import java.io.IOException;

public interface AnalyticsListener {
	final class EventTime {
		/**
		 * Unlike ExoPlayer, whose EventTime is built from elapsed real time and carries
		 * playback-position fields, this one holds only realtimeMs, taken from
		 * System.currentTimeMillis().
		 */
		public final long realtimeMs = System.currentTimeMillis();
	}

	default void onRenderedFirstFrame(EventTime eventTime, Surface surface) {}
	default void onLoadingChanged(EventTime eventTime, boolean isLoading) {}
	default void onDecoderDisabled(EventTime eventTime, int trackType, DecoderCounters counters) {}
	default void onDrmSessionAcquired(EventTime eventTime) {}
	default void onDrmSessionReleased(EventTime eventTime) {}
	default void onLoadStarted(EventTime eventTime, MediaSourceEventListener.LoadEventInfo info, MediaSourceEventListener.MediaLoadData data) {}
	default void onLoadCompleted(EventTime eventTime, MediaSourceEventListener.LoadEventInfo info, MediaSourceEventListener.MediaLoadData data) {}
	default void onLoadCanceled(EventTime eventTime, MediaSourceEventListener.LoadEventInfo info, MediaSourceEventListener.MediaLoadData data) {}
	default void onLoadError(EventTime eventTime, MediaSourceEventListener.LoadEventInfo info, MediaSourceEventListener.MediaLoadData data, IOException error, boolean wasCanceled) {}
}
