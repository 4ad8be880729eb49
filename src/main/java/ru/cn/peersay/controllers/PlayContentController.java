/*
 * Handles remote commands that need no attached player. It starts content on StbActivity from a
 * channel or telecast id, reports the now-playing ids and forwards stop, next and previous to a
 * listener. onContentChanged stores the ids that "tv.now_playing" answers with and broadcasts a
 * change event. Every handled command puts a result bundle, often empty, on the message.
 */
package ru.cn.peersay.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import ru.cn.peersay.IntentMessage;
import ru.cn.tv.stb.StbActivity;

public class PlayContentController implements RemoteIntentController {
	/**
	 * 0 means no channel; a telecast id is reported only when it is positive.
	 */
	private long currentChannelId;
	private long currentTelecastId;
	private Listener listener;

	@Override
	public boolean handleMessage(Context context, IntentMessage message) {
		Bundle inputAction = message.extras;
		if (inputAction == null)
			return false;

		String command = inputAction.getString("command");
		if (command == null)
			return false;

		Bundle params = new Bundle();
		switch (command) {
			case "tv.playback.play.content": {
				Bundle contentSelector = new Bundle();

				// Missing extras read as 0. A channel id is kept when it is nonzero, but a
				// telecast id only when it is positive, so channelId 5 with telecastId 0 selects
				// only the channel.
				long channelId = message.extras.getLong("channelId");
				if (channelId != 0L)
					contentSelector.putLong("channelId", channelId);

				long archiveTelecastId = message.extras.getLong("telecastId");
				if (archiveTelecastId > 0L)
					contentSelector.putLong("telecastId", archiveTelecastId);

				// With neither id usable the command counts as unhandled.
				if (contentSelector.isEmpty()) {
					Log.e("PlayContentController", "No suitable content to start");
					return false;
				}

				Intent playContent = new Intent(context, StbActivity.class);
				// NEW_TASK is needed because the context may be a receiver rather than an
				// activity. SINGLE_TOP reuses an existing StbActivity on top instead of stacking a
				// new one.
				playContent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				playContent.putExtras(contentSelector);
				context.startActivity(playContent);
				break;
			}
			case "tv.now_playing": {
				if (currentChannelId != 0L)
					params.putLong("channelId", currentChannelId);

				if (currentTelecastId > 0L)
					params.putLong("telecastId", currentTelecastId);

				break;
			}
			case "tv.playback.stop":
				// Without a listener these commands are left unhandled.
				if (listener == null)
					return false;

				listener.onStop();
				break;
			case "tv.playback.next":
				if (listener == null)
					return false;

				listener.onNext();
				break;
			case "tv.playback.prev":
				if (listener == null)
					return false;

				listener.onPrevious();
				break;
			default:
				return false;
		}

		// Only "tv.now_playing" fills params; the other commands return an empty result.
		message.setResult(params);
		return true;
	}

	public void onContentChanged(Context context, long channelId, long telecastId) {
		Bundle params = new Bundle();
		params.putString("event", "tv.now_playing.changed");

		// Stored even when zero, so a later now-playing query reports no content.
		currentChannelId = channelId;
		currentTelecastId = telecastId;

		if (channelId != 0L)
			params.putLong("channelId", channelId);

		if (telecastId > 0L)
			params.putLong("telecastId", telecastId);

		Intent event = IntentMessage.createEventIntent(params);

		context.sendBroadcast(event);

		Log.i("PlayContentController", "event sent " + params);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public interface Listener {
		void onStop();

		void onNext();

		void onPrevious();
	}
}
