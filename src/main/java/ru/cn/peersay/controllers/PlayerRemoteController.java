/*
 * Bridges remote playback commands to an IRemotePlayer and pushes playback state changes back as
 * events. handleMessage handles nothing until setPlayer supplies a player, and each handled
 * command writes its answer into the message's result. onStateChanged folds player states into
 * four strings and broadcasts only when the folded string changes.
 */
package ru.cn.peersay.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import ru.cn.peersay.IntentMessage;
import ru.dorvolio.player.base.MediaPlayer;

public class PlayerRemoteController implements RemoteIntentController {
	/**
	 * Starting at "stopped" means a first state that maps to stopped sends no event.
	 */
	private String currentState = "stopped";
	private IRemotePlayer player;

	@Override
	public boolean handleMessage(Context context, IntentMessage message) {
		// With no player, a state query falls through to the receiver, which answers "stopped".
		if (player == null)
			return false;

		String command = message.extras.getString("command");
		if (command == null)
			return false;

		Bundle params = new Bundle();
		switch (command) {
			case "tv.playback.pause":
				player.pause();
				break;
			case "tv.playback.play":
				player.play();
				break;
			case "tv.playback.state": {
				String state = convertState(player.getState());
				params.putString("state", state);

				break;
			}
			case "tv.playback.position":
				params.putLong("playingPosition", player.getCurrentPosition());

				// airPosition is sent only for a positive live position.
				if (player.getLivePosition() > 0)
					params.putLong("airPosition", player.getLivePosition());

				break;
			case "tv.playback.duration":
				// A player that cannot seek reports a duration of 0.
				params.putLong("duration", player.isSeekable() ? player.getDuration() : 0L);
				break;
			case "tv.playback.seek": {
				// The -1 default tells a missing position apart from a seek to 0.
				long position = message.extras.getLong("position", -1L);
				if (position == -1L)
					return false;

				player.seekTo((int) position);
				break;
			}
			default:
				return false;
		}

		message.setResult(params);
		return true;
	}

	public void onStateChanged(Context context, MediaPlayer.PlayerState playerState) {
		String state = convertState(playerState);

		// LOADING followed by LOADED both map to "loading", so the second sends nothing.
		if (state.equals(currentState))
			return;

		currentState = state;

		Bundle params = new Bundle();
		params.putString("event", "tv.playback.state_changed");
		params.putString("state", state);

		Intent event = IntentMessage.createEventIntent(params);

		context.sendBroadcast(event);

		Log.i("PlayerRemoteController", "event sent " + params);
	}

	/**
	 * LOADING and LOADED both become "loading", and every state not listed becomes "stopped".
	 */
	private static String convertState(MediaPlayer.PlayerState state) {
		switch (state) {
			case LOADING:
			case LOADED:
				return "loading";
			case PLAYING:
				return "playing";
			case PAUSED:
				return "paused";
			default:
				return "stopped";
		}
	}

	public void setPlayer(IRemotePlayer player) {
		this.player = player;
	}

	public interface IRemotePlayer {
		void play();

		void pause();

		int getCurrentPosition();

		int getDuration();

		boolean isSeekable();

		int getLivePosition();

		void seekTo(int position);

		MediaPlayer.PlayerState getState();
	}
}
