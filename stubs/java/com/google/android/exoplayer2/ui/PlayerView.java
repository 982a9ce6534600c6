/*
 * STAND-IN for the ExoPlayer 2 fork the RTSP view was built with (not published): only the
 * classes and members RTIRTSPVideo uses. See SimpleExoPlayer for what the player does.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/** A FrameLayout that holds its player; black while a player is attached, as video would be. */
public class PlayerView extends FrameLayout {
	private Player player;
	private int resizeMode;
	private boolean useController = true;

	public PlayerView(Context context) {
		super(context);
	}

	public void setPlayer(Player newPlayer) {
		player = newPlayer;
		setBackgroundColor(newPlayer == null ? Color.TRANSPARENT : Color.BLACK);
	}

	public Player getPlayer() {
		return player;
	}

	public void setUseController(boolean use) {
		useController = use;
	}

	public void setResizeMode(int mode) {
		resizeMode = mode;
	}

	public int getResizeMode() {
		return resizeMode;
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
