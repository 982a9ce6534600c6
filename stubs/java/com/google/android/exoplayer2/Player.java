/*
 * STAND-IN for the ExoPlayer 2 fork the RTSP view was built with (not published): only the
 * classes and members RTIRTSPVideo uses. See SimpleExoPlayer for what the player does.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.audio.AudioListener;
import com.google.android.exoplayer2.video.VideoListener;

public interface Player {
	int STATE_IDLE = 1;
	int STATE_BUFFERING = 2;
	int STATE_READY = 3;
	int STATE_ENDED = 4;

	interface EventListener {
		default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}
		default void onPlayerError(ExoPlaybackException error) {}
		default void onLoadingChanged(boolean isLoading) {}
		default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}
	}

	interface AudioComponent {
		void addAudioListener(AudioListener listener);
		void removeAudioListener(AudioListener listener);
		void setVolume(float volume);
	}

	interface VideoComponent {
		void addVideoListener(VideoListener listener);
		void removeVideoListener(VideoListener listener);
	}

	AudioComponent getAudioComponent();
	VideoComponent getVideoComponent();
	void addListener(EventListener listener);
	void removeListener(EventListener listener);
	void setPlayWhenReady(boolean playWhenReady);
	int getPlaybackState();
	ExoPlaybackException getPlaybackError();
	void release();
}
