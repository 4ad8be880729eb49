/*
 * Records ad events into a local database and supplies them for upload. Each public logging call
 * wraps its arguments, with a session time and id captured once when the singleton is created,
 * into an event object that dispatch hands to the database helper. The helper's callback then asks
 * EventUploadScheduler for a retry-delay flush or an idle flush. When a flush runs, the scheduler
 * pulls a JSON payload through getPayload and feeds the server's per-event results back through
 * processResponse and isStorageFull; onQueueEmpty is called when its executor queue is drained.
 * The i_2.h setting chooses between the batched token payload and the full payload.
 */
package com.facebook.ads.internal.event;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.internal.database.c;
import com.facebook.ads.internal.event.a;
import com.facebook.ads.internal.event.b;
import com.facebook.ads.internal.event.d;
import com.facebook.ads.internal.event.f;
import com.facebook.ads.internal.event.h;
import com.facebook.ads.internal.event.i;
import com.facebook.ads.internal.event.j;
import com.facebook.ads.internal.event.k;
import com.facebook.ads.internal.event.l;
import com.facebook.ads.internal.event.m;
import com.facebook.ads.internal.event.n;
import com.facebook.ads.internal.event.o;
import com.facebook.ads.internal.i_2;
import com.facebook.ads.internal.util.z;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdEventManager implements f, EventUploadScheduler.UploadSource {
    private static final String logTag = "g";
    private static AdEventManager instance;
    private final Context context;
    private final com.facebook.ads.internal.e.d dbHelper;
    private final EventUploadScheduler retryScheduler;
    /**
     * Static and set only inside getInstance, so every event built by any logging method carries
     * the same session id and session time for the life of the process.
     */
    private static String sessionId;
    private static double sessionTime;

    public static AdEventManager getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            // Locking on the application context rather than the passed context gives every caller
            // the same lock object, whichever Activity or Service it passes in.
            synchronized (appContext) {
                if (instance == null) {
                    instance = new AdEventManager(appContext);
                    com.facebook.ads.internal.f.g.a();
                    sessionTime = com.facebook.ads.internal.f.g.b();
                    String sid = com.facebook.ads.internal.f.g.c();
                    sessionId = sid;
                }
            }
        }
        return instance;
    }

    protected AdEventManager(Context context) {
        this.dbHelper = new com.facebook.ads.internal.e.d(context);
        this.retryScheduler = new EventUploadScheduler(context, this);
        // A flush is queued as soon as the manager exists, so events stored in the database before
        // this process started are picked up after the idle delay even if nothing new is logged.
        this.retryScheduler.scheduleIdle();
        this.context = context;
        com.facebook.ads.internal.d.a.a(context).a();
    }

    /**
     * The database helper reports back through the anonymous callback: a failure code and message
     * only reach logError, while a stored event triggers a flush. If event.i() is true,
     * scheduleRetry replaces any pending flush with one after the retry delay; otherwise
     * scheduleIdle adds an idle-delay flush only if none is already pending.
     */
    private void dispatch(d event) {
        dbHelper.a(event, new com.facebook.ads.internal.e.a<String>() {
            public void a(int code, String message) {
                super.a(code, message);
                logError(message);
            }

            public void a(String id) {
                super.a(id);
                if (event.i()) {
                    retryScheduler.scheduleRetry();
                    return;
                }
                retryScheduler.scheduleIdle();
            }
        });
    }

    @Override
    public boolean isStorageFull() {
        // The same i_2.h value is both the batch size used by getPayload and the limit here; below
        // 1 means no limit, so storage is never reported full.
        int threshold = i_2.h(context);
        if (threshold < 1) {
            return false;
        }
        Cursor cur = null;
        try {
            cur = dbHelper.d();
            if (!cur.moveToFirst()) {
                return false;
            }
            // Only the first column of the first row is read. For example, with a threshold of 50,
            // a value of 51 reports full and 50 does not; an empty cursor reports not full.
            return cur.getInt(0) > threshold;
        } finally {
            if (cur != null) cur.close();
        }
    }

    /**
     * Builds JSON payload from the events pending in a database cursor.
     */
    @Override
    public JSONObject getPayload() {
        int batchSize = i_2.h(context);
        // A positive setting, for example 20, goes to buildTokenPayload(20), which passes it to
        // dbHelper.a; zero or a negative value builds the payload from the separate token and
        // event cursors instead.
        return batchSize > 0 ? buildTokenPayload(batchSize) : buildPayload();
    }

    @Override
    public boolean processResponse(JSONArray response) {
        // Items whose id and code both parse are sent to dbHelper.a(id) only in two cases: code 1,
        // or a code in 2000–2999, when debug mode is off or the item's dbtype is not 1. In debug
        // mode, a dbtype of 1 on those codes sets reportDebug instead. Codes 1000–1999 skip the
        // item and make the method return false; every other code skips the item silently. For
        // example, with debug off, [{id:x,code:1},{id:y,code:1500}] sends x, skips y and returns
        // false.
        boolean reportDebug = false;
        boolean result = true;
        boolean isDebugMode = i_2.e(context);
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject item = response.getJSONObject(i);
                String id = item.getString("id");
                int code = item.getInt("code");
                switch (code) {
                    case 1: {
                        if (!isDebugMode || item.optInt("dbtype", 0) != 1) break;
                        reportDebug = true;
                        continue;
                    }
                    default: {
                        if (code >= 1000 && code < 2000) {
                            result = false;
                            continue;
                        } else if (code >= 2000 && code < 3000) {
                            if (!isDebugMode || item.optInt("dbtype", 0) != 1) break;
                            reportDebug = true;
                        }
                        continue;
                    }
                }
                dbHelper.a(id);
            } catch (JSONException e) {
            }
        }
        if (reportDebug) {
            com.facebook.ads.internal.util.o.b(context);
        }
        return result;
    }

    /**
     * Reads fixed column positions (0, 2 and 4 to 8), unlike readEvents. The rewind to -1 is
     * required because buildTokenPayload has already run readTokens over this same cursor and left
     * it past the last row.
     */
    private JSONArray readEventsByIndex(Cursor cursor) throws JSONException {
        JSONArray array = new JSONArray();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            JSONObject event = new JSONObject();
            event.put("id", cursor.getString(2));
            event.put("token_id", cursor.getString(0));
            event.put("type", cursor.getString(4));
            String s = com.facebook.ads.internal.util.g.a(cursor.getDouble(5));
            event.put("time", s);
            String st = com.facebook.ads.internal.util.g.a(cursor.getDouble(6));
            event.put("session_time", st);
            event.put("session_id", cursor.getString(7));
            String data = cursor.getString(8);
            // A null data column becomes an empty object, but text that isn't valid JSON throws.
            // The caller then turns that into a null payload, so one bad row drops the whole
            // batch.
            event.put("data", data != null ? new JSONObject(data) : new JSONObject());
            array.put(event);
        }
        return array;
    }

    /**
     * Same output shape as readEventsByIndex, but the column indices come from the a fields of
     * c.a, c.b, c.d and the others rather than from fixed positions.
     */
    private JSONArray readEvents(Cursor cursor) throws JSONException {
        JSONArray array = new JSONArray();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            JSONObject event = new JSONObject();
            event.put("id", cursor.getString(c.a.a));
            event.put("token_id", cursor.getString(c.b.a));
            event.put("type", cursor.getString(c.d.a));
            String s = com.facebook.ads.internal.util.g.a(cursor.getDouble(c.e.a));
            event.put("time", s);
            String st = com.facebook.ads.internal.util.g.a(cursor.getDouble(c.f.a));
            event.put("session_time", st);
            event.put("session_id", cursor.getString(c.g_3.a));
            String data = cursor.getString(c.h.a);
            event.put("data", data != null ? new JSONObject(data) : new JSONObject());
            array.put(event);
        }
        return array;
    }

    private JSONObject buildTokenPayload(int threshold) {
        Cursor tokenCursor = null;
        Cursor eventCursor = null;
        try {
            JSONObject payload = null;
            tokenCursor = dbHelper.d();
            eventCursor = dbHelper.a(threshold);
            // Both tokens and events come from the one event cursor (token map from its columns 0
            // and 1), so a payload is built only when that cursor has rows.
            if (eventCursor.getCount() > 0) {
                payload = new JSONObject();
                payload.put("tokens", readTokens(eventCursor));
                payload.put("events", readEventsByIndex(eventCursor));
            }
            // In debug mode, pending debug logs are attached even when there are no events, so the
            // payload can hold only a debug array. With neither events nor logs, the result is
            // null.
            if (i_2.e(context)) {
                JSONArray logs = com.facebook.ads.internal.util.o.a(context);
                if (logs != null && logs.length() > 0) {
                    if (payload == null) {
                        payload = new JSONObject();
                    }
                    payload.put("debug", logs);
                }
            }
            return payload;
        } catch (JSONException e) {
            return null;
        } finally {
            if (tokenCursor != null) tokenCursor.close();
            if (eventCursor != null) eventCursor.close();
        }
    }

    private JSONObject buildPayload() {
        Cursor tokenCursor = null;
        Cursor eventCursor = null;
        try {
            JSONObject payload = null;
            tokenCursor = dbHelper.f();
            eventCursor = dbHelper.e();
            // Unlike the batched path, events are sent only when both the token cursor and the
            // event cursor have rows; otherwise only debug logs, if any, can make a payload.
            if (tokenCursor.getCount() > 0 && eventCursor.getCount() > 0) {
                payload = new JSONObject();
                payload.put("tokens", readTokens(tokenCursor));
                payload.put("events", readEvents(eventCursor));
            }
            if (i_2.e(context)) {
                JSONArray logs = com.facebook.ads.internal.util.o.a(context);
                if (logs != null && logs.length() > 0) {
                    if (payload == null) {
                        payload = new JSONObject();
                    }
                    payload.put("debug", logs);
                }
            }
            return payload;
        } catch (JSONException e) {
            return null;
        } finally {
            if (tokenCursor != null) tokenCursor.close();
            if (eventCursor != null) eventCursor.close();
        }
    }

    /**
     * Does not rewind, so it relies on the cursor sitting before its first row. Column 0 is the
     * key and column 1 the value; a repeated key keeps the last value read.
     */
    private JSONObject readTokens(Cursor cursor) throws JSONException {
        JSONObject tokens = new JSONObject();
        while (cursor.moveToNext()) {
            tokens.put(cursor.getString(0), cursor.getString(1));
        }
        return tokens;
    }

    @Override
    public void onQueueEmpty() {
        // Called by the scheduler when its executor queue is empty after a success or after
        // retries are given up; dbHelper.g runs before dbHelper.b.
        this.dbHelper.g();
        this.dbHelper.b();
    }

    @Override
    public void a(String url) {
        new z().execute(new String[]{url});
    }

    public void logAction(String actionType, Map<String, String> params) {
        // A null or empty type is dropped without storing anything; the same guard appears on the
        // other typed logging methods except logWithCallback and logWithHandler.
        if (TextUtils.isEmpty(actionType)) return;
        dispatch(new n(context, actionType, sessionTime, sessionId, params));
    }

    @Override
    public void e(String adViewType, Map<String, String> params) {
        if (TextUtils.isEmpty(adViewType)) return;
        dispatch(new b(context, adViewType, sessionTime, sessionId, params));
    }

    @Override
    public void b(String clickType, Map<String, String> params) {
        if (TextUtils.isEmpty(clickType)) return;
        dispatch(new k(context, clickType, sessionTime, sessionId, params));
    }

    @Override
    public void c(String eventType, Map<String, String> params) {
        if (TextUtils.isEmpty(eventType)) return;
        dispatch(new o(context, eventType, sessionTime, sessionId, params));
    }

    @Override
    public void d(String loadType, Map<String, String> params) {
        if (TextUtils.isEmpty(loadType)) return;
        // Unlike the other event types, m is built without the context.
        dispatch(new m(loadType, sessionTime, sessionId, params));
    }

    public void logMediaEvent(String event, Map<String, String> params) {
        if (TextUtils.isEmpty(event)) return;
        dispatch(new j(context, event, sessionTime, sessionId, params));
    }

    public void logWithCallback(String name, com.facebook.ads.internal.util.l listener) {
        // No empty-name check here, so any name, including null, is passed to the event object
        // unchanged.
        dispatch(new a(name, sessionTime, sessionId, listener));
    }

    public void logWithHandler(String name, Map<String, String> data, String location, h priority) {
        dispatch(new l(context, name, sessionTime, sessionId, data, location, priority));
    }

    @Override
    public void a(String eventId, Map<String, String> params) {
        if (TextUtils.isEmpty(eventId)) return;
        dispatch(new i(context, eventId, sessionTime, sessionId, params));
    }

    public void logError(String error) {
        // Used by the dispatch callback, so failures to store an event are only logged under the
        // tag "g" and never retried.
        Log.e(logTag, "AdEventManager error: " + error);
    }
}
