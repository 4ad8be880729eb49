/*
 * Builds analytics events tagged with screen size, network type, time zone and device identifiers,
 * keeps them persistent, and sends each as an HTTP GET to the tracking location supplied by
 * ServiceLocator. All storing and dispatch decisions run on one background HandlerThread:
 * sendEvent posts an event there, it is stored, and a flush is scheduled two minutes later unless
 * one is already pending. A flush sends every stored event that is not already in flight; a
 * response removes it from storage, while a failure posts it back so another flush is scheduled. A
 * first flush runs 20 seconds after construction so events saved earlier are sent.
 */
package ru.dorvolio.tracking_api.data;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Request;
import ru.cn.api.ServiceLocator;
import ru.cn.api.registry.replies.Service;

public class Tracking {
    /**
     * Message codes handled by serviceHandler: a flush of all stored events, and the arrival of a
     * single event.
     */
    private final static int MESSAGE_DISPATCH_EVENTS = 1;

    private final static int MESSAGE_ONE_MORE_EVENT = 2;

    /**
     * Delay in milliseconds, 120000 = two minutes, between an event arriving and the flush it
     * triggers, and before retrying when no location is known.
     */
    private final static int DISPATCH_TIMEOUT = 120*1000;

    /**
     * 20000 ms after construction the first flush is posted, which sends events reloaded from
     * storage even if no new event arrives.
     */
    private final static int START_DISPATCH_DELAY = 20*1000;

    //server contract
    private static final String VALUE_VEXT = "3";

    private final static String TAG ="TrackingApi";

    private final Context appContext;
    private final Handler serviceHandler;
    private final EventsStorage storage;
    private final Call.Factory httpClient;
    private final String uuid;
    private final String deviceUID;

    public Tracking(Context context, String deviceUID, String uuid, Call.Factory httpClient) {
        this.deviceUID = deviceUID;
        this.uuid = uuid;
        // Only the application context is kept, so this object does not hold on to the caller's
        // context.
        this.appContext = context.getApplicationContext();
        this.httpClient = httpClient;

        // Stored events are loaded here, on the constructing thread, before any message is
        // handled.
        storage = new PreferencesStorage(appContext);

        HandlerThread thread = new HandlerThread("TrackingApi");
        thread.start();

        serviceHandler = new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what){
                    case MESSAGE_DISPATCH_EVENTS:
                        // allEvents returns a copy, so HTTP callbacks can remove events while this
                        // loop iterates.
                        dispatchEvents(storage.allEvents());

                        break;
                    case MESSAGE_ONE_MORE_EVENT:
                        TrackingEvent event = (TrackingEvent) msg.obj;

                        // contains compares instances, so an event reposted after a failed request
                        // is not stored a second time.
                        if(!storage.contains(event))
                            storage.add(event);

                        // Only one flush is pending at a time. Example: events arriving at 0 s and
                        // 30 s are both sent by the flush at 120 s.
                        if(!serviceHandler.hasMessages(MESSAGE_DISPATCH_EVENTS))
                            serviceHandler.sendEmptyMessageDelayed(MESSAGE_DISPATCH_EVENTS, DISPATCH_TIMEOUT);

                        break;
                }

                return true;
            }
        });

        serviceHandler.sendEmptyMessageDelayed(MESSAGE_DISPATCH_EVENTS, START_DISPATCH_DELAY);
    }

    private void dispatchEvents(List<TrackingEvent> events){
        // An empty store ends the flush without scheduling another; the next event will schedule
        // one.
        if(events.size() == 0)
            return;

        // The tracking service's location comes from the registry; while it cannot be had, the
        // events stay stored for another flush.
        String location = ServiceLocator.location(Service.Type.tracking);
        if (location == null) {
            serviceHandler.sendEmptyMessageDelayed(MESSAGE_DISPATCH_EVENTS, DISPATCH_TIMEOUT);
            return;
        }

        for (final TrackingEvent event : events) {
            // Events with a request still pending are skipped, so a flush that runs before earlier
            // callbacks finish does not send them twice.
            if(event.onFly)
                continue;

            final String requestURL = produceRequestURL(location, event);
            // The flag is set on the handler thread before the request is queued; it is cleared
            // only on failure, while success removes the event instead. It is not in the JSON, so
            // reloaded events start out not in flight.
            event.onFly = true;

            Request.Builder builder = new Request.Builder();
            builder.url(requestURL);
            builder.get();
            okhttp3.Request  request = builder.build();

            httpClient.newCall(request).enqueue(new okhttp3.Callback(){

                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    Log.i(TAG,"[" + event.id + "] Request failed " + requestURL);
                    event.onFly = false;

                    // The event is already stored, so reposting it only makes sure a flush is
                    // scheduled again two minutes later.
                    sendEvent(event);
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                    Log.i(TAG,"[" + event.id + "] Request completed " + requestURL);

                    // onResponse runs for any HTTP status, so any received response removes the
                    // event, whatever its code.
                    response.body().close();

                    storage.remove(event);
                }
            });
        }
    }

    /**
     * Appends every event parameter as a query parameter, then the age as "qt" and a random "_"
     * value. Example: an event created 5500 ms before the call gets qt=5.
     */
    private String produceRequestURL(String location, TrackingEvent event) {
        Uri.Builder builder = Uri.parse(location).buildUpon();

        for (final Map.Entry<String, String> entry: event.params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        // The same timestamp seeds the random value and measures the event's age.
        final long seed = System.currentTimeMillis();
        final Random random = new Random(seed);

        final long time = event.timeCreated;
        // A creation time of 0 or less, as in JSON lacking time_created, leaves out "qt".
        if(time > 0){
            long difference = seed - time;
            difference /= 1000;

            final String qt = String.valueOf(difference);
            builder.appendQueryParameter("qt",qt);
        }

        // The random "_" value differs on each attempt, so a retried event produces a different
        // URL.
        final String str = String.valueOf(random.nextInt());
        builder.appendQueryParameter("_", str);

        return builder.build().toString();
    }

    /**
     * Adds the common parameters to a new event of the given type; session id, device id and
     * connection type are added only when not null. Example: a 1080 by 1920 screen gives
     * res=1080x1920.
     */
    private TrackingEvent createEvent(String type, String sessionId){
        final Resources resources = appContext.getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        final int	widthPixels = displayMetrics.widthPixels;
        final int heightPixels = displayMetrics.heightPixels;
        final String	resolution = widthPixels+"x"+heightPixels;

        final TrackingEvent event = new TrackingEvent(type);
        event.addParameter("uid",uuid);
        event.addParameter("vext",VALUE_VEXT);
        event.addParameter("res",resolution);

        if(sessionId != null)
            event.addParameter("sid", sessionId);

        if(deviceUID != null)
            event.addParameter("_duid", deviceUID);

        String connectionType = getConnectionType();
        if(connectionType != null)
            event.addParameter("_connection",connectionType);

        //raw offset from GMT in seconds
        long timeZone =
                Calendar.getInstance().getTimeZone().getRawOffset() / 1000;
        // Example: a zone at UTC+3 has a raw offset of 10800000 ms, sent as tz=10800; daylight
        // saving is not included in the raw offset.
        String tz = String.valueOf(timeZone);
        event.addParameter("tz", tz);

        return event;
    }

    /**
     * Maps the active network to a numeric code: "0" with no active network, "2" Wi-Fi, "5" WiMAX
     * or LTE, "6" Ethernet, and "3", "4" or "1" for slower, faster or unknown mobile subtypes. Any
     * other network type returns null and no _connection parameter is added.
     */
    private String getConnectionType(){
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        if(info == null)
            return "0";

        int type = info.getType();

        switch (type) {
            case ConnectivityManager.TYPE_ETHERNET:
                return "6";
            case ConnectivityManager.TYPE_WIMAX:
                return "5";
            case ConnectivityManager.TYPE_WIFI:
                return "2";
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                return "1";
            case ConnectivityManager.TYPE_MOBILE:
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_1xRTT: {
                        return "3";
                    }
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_UMTS: {
                        return "4";
                    }
                    case TelephonyManager.NETWORK_TYPE_LTE: {
                        return "5";
                    }
                    default: {
                        return "1";
                    }
                }
        }

        return null;
    }

    /**
     * Caller params are added after the common ones, so a key such as "uid" in params replaces the
     * built-in value. Event creation runs on the caller's thread; storing and sending happen on
     * the handler thread.
     */
    public void sendEvent(String type, String sessionId, Map<String, String> params){
        final TrackingEvent event = createEvent(type, sessionId);

        if(params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                event.addParameter(param.getKey(),param.getValue());
            }
        }

        sendEvent(event);
    }

    private void sendEvent(TrackingEvent event){
        // Hands the event to the handler thread, which stores it and schedules a flush; failed
        // requests re-enter through here too.
        Message.obtain(serviceHandler, MESSAGE_ONE_MORE_EVENT, event).sendToTarget();
    }
}
