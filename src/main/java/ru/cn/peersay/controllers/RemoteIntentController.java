/*
 * An implementation reads the command and its parameters from message.extras and returns true only
 * when it acted on them.
 */
package ru.cn.peersay.controllers;

import android.content.Context;

import ru.cn.peersay.IntentMessage;

/** Handles the remote-control commands it knows; answers whether it handled the message. */
public interface RemoteIntentController {
    boolean handleMessage(Context context, IntentMessage message);
}
