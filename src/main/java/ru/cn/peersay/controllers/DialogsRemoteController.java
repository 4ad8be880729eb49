/*
 * Mirrors the app's dialogs to the remote side and routes the remote answers back to them.
 * registerDialog broadcasts a shown event with a fresh numeric id and keeps a tag keyed by
 * tagName. A remote cancel or select command finds that tag by id, drops it and calls its
 * listener. onDialogDismiss drops the tag and broadcasts a hidden event when the app closes the
 * dialog itself. One shared instance holds the map, and register and dismiss do nothing when the
 * remote package is absent.
 */
package ru.cn.peersay.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.cn.peersay.IntentMessage;
import ru.cn.peersay.RemoteCommandReceiver;

public class DialogsRemoteController implements RemoteIntentController {
	private static final DialogsRemoteController instance = new DialogsRemoteController();
	private HashMap<String, DialogTag> registeredTags = new HashMap<>();
	/**
	 * Seeds the ids from the clock: millis 1234567 gives 34567 / 100 = 345, then 345000. Seeds are
	 * multiples of 1000 from 0 to 999000.
	 */
	private long idSequence = (System.currentTimeMillis() % 100000L / 100L) * 1000L;

	/**
	 * Scans the values linearly because the map is keyed by name. A missing dialogId reads as 0,
	 * which never matches, since ids are incremented before first use.
	 */
	private DialogTag findTag(long id) {
		for (DialogTag tag : registeredTags.values()) {
			if (tag.id == id)
				return tag;
		}

		return null;
	}

	public static DialogsRemoteController sharedInstance() {
		return instance;
	}

	@Override
	public boolean handleMessage(Context context, IntentMessage message) {
		Bundle inputAction = message.extras;
		if (inputAction == null)
			return false;

		String command = inputAction.getString("command");
		if (command == null)
			return false;

		switch (command) {
			case "tv.dialog.cancel": {
				DialogTag tag = findTag(message.extras.getLong("dialogId"));
				if (tag == null)
					return false;

				// The tag is removed before the listener runs, so a dialog the listener registers
				// under the same name survives. Cancel reports index -1.
				registeredTags.remove(tag.tagName);
				tag.listener.onDismissed(-1);
				return true;
			}
			case "tv.dialog.select": {
				DialogTag tag = findTag(message.extras.getLong("dialogId"));
				if (tag == null)
					return false;

				registeredTags.remove(tag.tagName);
				// A missing optionIndex reads as 0, the first option.
				int selectedIndex = message.extras.getInt("optionIndex");
				tag.listener.onDismissed(selectedIndex);
				return true;
			}
			default:
				return false;
		}
	}

	public void onDialogDismiss(Context context, String tagName) {
		if (!RemoteCommandReceiver.isPeersayInstalled(context))
			return;

		// Tags already removed by a remote cancel or select send nothing, so each dialog gets at
		// most one closing notice.
		DialogTag tag = registeredTags.get(tagName);
		if (tag == null)
			return;

		registeredTags.remove(tagName);

		Bundle params = new Bundle();
		params.putString("event", "tv.dialog.hidden");
		params.putLong("dialogId", tag.id);

		Intent event = IntentMessage.createEventIntent(params);

		context.sendBroadcast(event);

		Log.i("DialogsRemoteController", "event sent " + params);
	}

	public void registerDialog(Context context, String tagName, String title, String message, List<String> options, DismissListener listener) {
		if (!RemoteCommandReceiver.isPeersayInstalled(context))
			return;

		// Registering the same tagName again replaces the older tag, whose id then no longer
		// matches any remote command.
		idSequence++;
		DialogTag tag = new DialogTag(idSequence, tagName, listener);
		registeredTags.put(tagName, tag);

		Bundle params = new Bundle();
		params.putString("event", "tv.dialog.shown");
		params.putLong("dialogId", tag.id);
		params.putString("title", title);
		params.putString("text", message);
		// Copied because the Bundle needs an ArrayList; options must be non-null.
		params.putStringArrayList("options", new ArrayList<>(options));
		params.putBoolean("cancelable", false);

		Intent event = IntentMessage.createEventIntent(params);

		context.sendBroadcast(event);

		Log.i("DialogsRemoteController", "event sent " + params);
	}

	public interface DismissListener {
		void onDismissed(int selectedIndex);
	}

	private static class DialogTag {
		public final long id;
		public final String tagName;
		public final DismissListener listener;

		DialogTag(long id, String tagName, DismissListener listener) {
			this.id = id;
			this.tagName = tagName;
			this.listener = listener;
		}
	}
}
