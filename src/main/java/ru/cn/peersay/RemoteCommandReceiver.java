/*
 * Receives command broadcasts of one MIME type, parses each into an IntentMessage and offers it to
 * the attached controllers in attach order until one handles it. If none does, a fallback
 * PlayContentController gets the same message. The receiver then always broadcasts a result intent
 * that carries the handled flag. The controller list and the package check are static, so they are
 * shared by every receiver instance and must be attached from elsewhere before commands arrive.
 */
package ru.cn.peersay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.cn.peersay.controllers.PlayContentController;
import ru.cn.peersay.controllers.RemoteIntentController;

public class RemoteCommandReceiver extends BroadcastReceiver {
	private static final String TAG = "RemoteCommandReceiver";
	/**
	 * The first controller whose handleMessage returns true stops the search, so attach order
	 * decides which controller answers a command.
	 */
	private static final List<RemoteIntentController> controllers = new ArrayList<>();
	/**
	 * A separate instance that is not in the list, so its now-playing ids and listener are never
	 * those of an attached PlayContentController.
	 */
	private static final RemoteIntentController coldStartHandler = new PlayContentController();
	/**
	 * Boxed so that null can mean not yet checked; once set, the answer is cached for the life of
	 * the class and later installs or removals are not seen.
	 */
	private static Boolean peersayInstalled;

	public static void attachController(RemoteIntentController controller) {
		controllers.add(controller);
	}

	public static void detachController(RemoteIntentController controller) {
		controllers.remove(controller);
	}

	public static boolean isPeersayInstalled(Context context) {
		if (peersayInstalled != null)
			return peersayInstalled;

		try {
			context.getPackageManager().getPackageInfo("com.ntk.peersremoteservice",
					PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS);
			peersayInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			peersayInstalled = false;
		}

		return peersayInstalled;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other type are ignored and get no result.
		if (!"application/dorvolio.peerstv".equals(intent.getType()))
			return;

		IntentMessage message = IntentMessage.createFromIntent(intent);
		if (message == null) {
			Log.e(TAG, "Malformed message " + intent.toString());
			return;
		}

		Log.i(TAG, "Command received " + message.extras);
		boolean handled = false;
		for (RemoteIntentController controller : controllers) {
			if (controller.handleMessage(context, message)) {
				handled = true;
				break;
			}
		}

		if (!handled)
			handled = coldStartHandler.handleMessage(context, message);

		// When no handler answered a state query, the sender still receives a "stopped" state, but
		// the result keeps handled set to false.
		if (!handled && "tv.playback.state".equals(message.extras.getString("command"))) {
			Bundle bundle = new Bundle();
			bundle.putString("state", "stopped");

			message.setResult(bundle);
		}

		// The result is sent for unhandled commands as well.
		Intent resultIntent = message.createResultIntent(handled);

		context.sendBroadcast(resultIntent);

		Log.i(TAG, "Result sent " + resultIntent.getExtras());
	}
}
