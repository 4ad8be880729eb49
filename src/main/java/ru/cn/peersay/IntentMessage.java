/*
 * Wraps one command intent from the remote-control service and builds the intents that go back to
 * it. createFromIntent keeps the extras and the requestId. A handler can attach a result Bundle
 * with setResult before calling createResultIntent, which echoes requestId and command along with
 * the handled flag. createEventIntent sends events that no request asked for. Both outgoing
 * intents get the service's package and MIME type from serviceIntent.
 */
package ru.cn.peersay;

import android.content.Intent;
import android.os.Bundle;

/**
 * A command from the remote-control service: its extras name the command and its parameters, and
 * the answer goes back to the service with the request's id.
 */
public class IntentMessage {
    static final String MIME_TYPE = "application/dorvolio.peerstv";
    static final String SERVICE_PACKAGE = "com.ntk.peersremoteservice";
    static final String ACTION_RESULT = "ru.cn.peersay.RESULT";
    static final String ACTION_EVENT = "ru.cn.peersay.EVENT";

    public final Bundle extras;
    private final String requestId;
    private Bundle result;

    private IntentMessage(Bundle extras, String requestId) {
        this.extras = extras;
        this.requestId = requestId;
    }

    /** Null when the intent holds no command. */
    public static IntentMessage createFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // A missing extras Bundle and an absent command both give null, so callers must check the
        // result before using it.
        if (extras == null || extras.getString("command") == null)
            return null;

        // requestId may be absent; it is then null and goes back as null in the result intent.
        return new IntentMessage(extras, extras.getString("requestId"));
    }

    public void setResult(Bundle result) {
        this.result = result;
    }

    public Intent createResultIntent(boolean handled) {
        Intent intent = serviceIntent(ACTION_RESULT);
        intent.putExtra("requestId", requestId);
        intent.putExtra("command", extras.getString("command"));
        intent.putExtra("handled", handled);
        // Without a setResult call, the result intent has no result extra at all.
        if (result != null)
            intent.putExtra("result", result);

        return intent;
    }

    public static Intent createEventIntent(Bundle params) {
        Intent intent = serviceIntent(ACTION_EVENT);
        intent.putExtras(params);
        return intent;
    }

    private static Intent serviceIntent(String action) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to the service's package, so no other app receives these
        // intents.
        intent.setPackage(SERVICE_PACKAGE);
        intent.setType(MIME_TYPE);
        return intent;
    }
}
