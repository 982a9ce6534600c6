/*
 * STAND-IN for the ExoPlayer 2 fork the RTSP view was built with (not published): only the
 * classes and members RTIRTSPVideo uses. See SimpleExoPlayer for what the player does.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioListener;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.rtsp.RtspMediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes nothing. prepare() opens a TCP connection to the stream's host:port (554 when the URL
 * names none) on a worker thread. When it is accepted, the player reports loading, buffering,
 * ready and a first rendered frame; when it is refused or times out, a load error and the idle
 * state with that error. Events reach the listeners on the main looper.
 */
public class SimpleExoPlayer implements Player, Player.AudioComponent, Player.VideoComponent {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<EventListener> listeners = new ArrayList<>();
	private final List<AnalyticsListener> analyticsListeners = new ArrayList<>();
	private final List<VideoListener> videoListeners = new ArrayList<>();
	private final List<AudioListener> audioListeners = new ArrayList<>();
	private boolean playWhenReady;
	private boolean released;
	private int state = STATE_IDLE;
	private ExoPlaybackException error;
	private float volume = 1;

	public void prepare(final RtspMediaSource source, boolean resetPosition, boolean resetState) {
		new Thread(new Runnable() {
			public void run() {
				IOException failure = null;
				try (Socket socket = new Socket()) {
					socket.connect(new InetSocketAddress(source.host(), source.port()), 2000);
				} catch (IOException e) {
					failure = e;
				}
				final IOException result = failure;
				main.post(new Runnable() {
					public void run() {
						if (!released)
							connected(result);
					}
				});
			}
		}).start();
	}

	private void connected(IOException failure) {
		AnalyticsListener.EventTime time = new AnalyticsListener.EventTime();
		MediaSourceEventListener.LoadEventInfo info = new MediaSourceEventListener.LoadEventInfo();
		MediaSourceEventListener.MediaLoadData data = new MediaSourceEventListener.MediaLoadData();
		if (failure != null) {
			for (AnalyticsListener l : new ArrayList<>(analyticsListeners))
				l.onLoadError(time, info, data, failure, false);
			error = new ExoPlaybackException(failure);
			state = STATE_IDLE;
			for (EventListener l : new ArrayList<>(listeners))
				l.onPlayerError(error);
			for (EventListener l : new ArrayList<>(listeners))
				l.onPlayerStateChanged(playWhenReady, state);
			return;
		}
		for (AnalyticsListener l : new ArrayList<>(analyticsListeners))
			l.onLoadStarted(time, info, data);
		setState(STATE_BUFFERING);
		setState(STATE_READY);
		for (AnalyticsListener l : new ArrayList<>(analyticsListeners))
			l.onRenderedFirstFrame(time, null);
		for (VideoListener l : new ArrayList<>(videoListeners))
			l.onRenderedFirstFrame();
	}

	private void setState(int newState) {
		state = newState;
		for (EventListener l : new ArrayList<>(listeners))
			l.onPlayerStateChanged(playWhenReady, state);
	}

	public void addAnalyticsListener(AnalyticsListener listener) { analyticsListeners.add(listener); }
	public void removeAnalyticsListener(AnalyticsListener listener) { analyticsListeners.remove(listener); }
	public AudioComponent getAudioComponent() { return this; }
	public VideoComponent getVideoComponent() { return this; }
	public void addListener(EventListener listener) { listeners.add(listener); }
	public void removeListener(EventListener listener) { listeners.remove(listener); }
	public void setPlayWhenReady(boolean play) { playWhenReady = play; }
	public int getPlaybackState() { return state; }
	public ExoPlaybackException getPlaybackError() { return error; }
	public void addAudioListener(AudioListener listener) { audioListeners.add(listener); }
	public void removeAudioListener(AudioListener listener) { audioListeners.remove(listener); }
	public void setVolume(float newVolume) { volume = newVolume; }
	public void addVideoListener(VideoListener listener) { videoListeners.add(listener); }
	public void removeVideoListener(VideoListener listener) { videoListeners.remove(listener); }

	public void release() {
		released = true;
		state = STATE_IDLE;
	}
}
