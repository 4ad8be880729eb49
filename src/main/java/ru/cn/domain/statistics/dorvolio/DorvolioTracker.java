/*
 * Reports viewing, advertising, error, push and search analytics for the app. Static methods build
 * string parameter maps and pass them through sendEvent, which sends them on the Tracking sender
 * tagged with the current Session id. singletonize must run before any event is sent, because
 * sendEvent reads INSTANCE. Watch time flows through a shared static ViewSession and
 * BufferingCounter: createTrackingSession makes the view session, telecastStart or channelStart
 * starts counting, playbackBuffering pauses and resumes it, and watch closes the span, reporting
 * stalls and a telecast/watch or channel/watch event. Static fields carry view-from, start mode,
 * collection id and the current telecast or channel between these calls, and can be saved to and
 * restored from a Bundle.
 */
package ru.cn.domain.statistics.dorvolio;

import android.content.Context;
import android.os.Bundle;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import ru.cn.domain.statistics.TnsCounter;
import ru.cn.utils.Logger;
import ru.cn.utils.Utils;
import ru.dorvolio.ads_core.AdvEvent;
import ru.dorvolio.httpclient.HeaderInterceptor;
import ru.dorvolio.httpclient.HttpClient;
import ru.dorvolio.moneyminer_api.data.replies.AdSystem;
import ru.dorvolio.tracking_api.data.Session;
import ru.dorvolio.tracking_api.data.Tracking;

/**
 * The tracker is registered as its own Session's listener, so every session change emits a
 * session/start event.
 */
public class DorvolioTracker implements Session.OnSessionChangeListener {

    /**
     * Replaced on every singletonize call; every static sender reads it.
     */
    private static DorvolioTracker INSTANCE;

    /**
     * Shared across view sessions: watched time and stall counts keep accumulating until watch is
     * called with an end mode other than 1100.
     */
    private static BufferingCounter bufferingCounter = new BufferingCounter();

    /**
     * Null until setAppMode is called; after that it is added as _app_mode to every event that has
     * a non-null params map.
     */
    private static Integer currentAppMode;

    /**
     * View-from and start mode are copied into each new ViewSession; both stay null until
     * setSessionParams or restoreSessionParams sets them.
     */
    private static Integer currentViewFrom = null;
    private static Integer currentStartMode = null;
    private static String currentViewScreen = "0";
    private static long currentCollectionId = 0;
    /**
     * A non-null telecast id makes watch report telecast/watch; channelStart clears it so that
     * watch reports channel/watch instead.
     */
    private static Long currentTelecastId = null;
    private static Long currentChannelId = null;
    private static String currentChannelTitle = null;

    private final Tracking sender;
    private final Session session;
    private final TnsCounter tnsCounter;

    /**
     * Null until the first createTrackingSession call; channelStart, watch, qualityChanged,
     * playbackError and playbackBuffering(false, true) read it directly, so a session must exist
     * before they are called.
     */
    private static ViewSession viewSession;

    /**
     * Cached after the first successful derivation and shared by all instances.
     */
    private static String _duid;

    private DorvolioTracker(Context context) {
        String uuid = Utils.getUUID(context);
        // The same device uuid goes to both the Tracking sender and the TnsCounter.
        HttpClient.Builder httpClientBuilder = new HttpClient.Builder();
        httpClientBuilder.addInterceptor(HeaderInterceptor.userAgent(HttpClient.defaultUserAgent()));
        sender = new Tracking(
                context,
                getDuid(context),
                uuid,
                httpClientBuilder.build().callFactory()
        );
        // Passing this makes onSessionChange fire on session changes.
        session = new Session(context, this);
        tnsCounter = new TnsCounter(uuid);
    }

    /**
     * Each call builds a new Session and sender and replaces the previous instance.
     */
    public static void singletonize(Context context) {
        INSTANCE = new DorvolioTracker(context);
    }

    /**
     * Maps an ad event to its wire code; the codes do not follow declaration order (click is 6,
     * skip is 7). Any other constant throws IllegalArgumentException, which propagates out of
     * advEvent.
     */
    private static String advEventValue(AdvEvent event) {
        switch (event) {
            case ADV_EVENT_START: return "1";
            case ADV_EVENT_FIRST_QUARTILE: return "2";
            case ADV_EVENT_MIDPOINT: return "3";
            case ADV_EVENT_THIRD_QUARTILE: return "4";
            case ADV_EVENT_COMPLETE: return "5";
            case ADV_EVENT_SKIP: return "7";
            case ADV_EVENT_CLICK: return "6";
            case ADV_EVENT_OPPORTUNITY: return "9";
            case ADV_EVENT_REQUEST: return "10";
            default: throw new IllegalArgumentException("Unhandled event type " + event);
        }
    }

    public static void setAppMode(int appMode) {
        currentAppMode = appMode;
    }

    public static void setCurrentViewScreen(String screen) {
        DorvolioTracker.currentViewScreen = screen;
    }

    /**
     * Adds _app_mode to the caller's map in place. A null map skips it, so session/start carries
     * no app mode.
     */
    private static void sendEvent(String domain, Map<String, String> params) {
        if (currentAppMode != null && params != null) {
            params.put("_app_mode", String.valueOf(currentAppMode));
        }
        INSTANCE.sender.sendEvent(domain, INSTANCE.session.getId(), params);
    }

    static void sessionStart() {
        sendEvent("session/start", null);
    }

    /**
     * Returns silently when no view session exists. Any uncounted time is flushed as a watch with
     * end mode 1000 before counting restarts. Starting the same telecast again only updates the
     * player and restarts counting, without a new start event.
     */
    public static void telecastStart(long telecastId, int player) {
        if (viewSession == null) {
            return;
        }

        viewSession.pauseCounting();

        // Leftover time means the previous span was never closed. watch(1000) sends it with end
        // code 1000 % 10 = 0, and because 1000 is not 1100 it also reports buffering and resets
        // the counter.
        if (viewSession.getWatchedTime() > 0) {
            watch(1000);
            Logger.logException(new IllegalStateException("Try to telecast/start before sending previous watch activity"));
        }

        viewSession.startCounting();

        viewSession.playerType = player;

        // The counting and player updates above still run when the id repeats, for example when
        // playback resumes on the same telecast.
        if (currentTelecastId != null && telecastId == currentTelecastId) {
            return;
        }

        currentTelecastId = telecastId;
        // Clears the channel context so that a later channel/watch cannot reuse a stale id or
        // title.
        currentChannelId = null;
        currentChannelTitle = null;

        // copy data from mutable objects
        int viewFrom = viewSession.viewFrom;
        int startMode = viewSession.startMode;
        String viewScreen = currentViewScreen;
        int viewMode  = viewSession.viewMode;
        long collectionId = viewSession.collectionId;

        Map<String, String> params = new HashMap<>();
        params.put("_telecast_id", String.valueOf(telecastId));
        params.put("_view_mode", String.valueOf(viewMode));
        params.put("_view_from", String.valueOf(viewFrom));
        params.put("_start_mode", String.valueOf(startMode));
        params.put("_view_screen", viewScreen);
        params.put("_player", String.valueOf(player));
        if (viewSession.contractorId > 0) {
            params.put("_contractor_id", String.valueOf(viewSession.contractorId));
        }
        if (viewSession.sourceUri != null) {
            params.put("_url", viewSession.sourceUri);
        }
        // Always put, even when the content uri is null, unlike the optional keys around it.
        params.put("_content_url", viewSession.contentUri);
        if (collectionId > 0) {
            params.put("_collection_id", String.valueOf(collectionId));
        }
        if (viewSession.locationTitle != null) {
            params.put("_channel", viewSession.locationTitle);
        }

        sendEvent("telecast/start", params);

        // The TNS report is skipped on TV devices and when the start mode is 1.
        if (!Utils.isTV() && startMode != 1) {
            INSTANCE.tnsCounter.report();
        }
    }

    public static void startoverUsed(long telecastId) {
        Map<String, String> params = new HashMap<>();
        params.put("_telecast_id", String.valueOf(telecastId));

        sendEvent("startover/use", params);
    }

    public static void error(ErrorCode code, String domain, int subCode, String message) {
        Map<String, String> params = new HashMap<>();
        //always sent because may be with 0 value
        params.put("_internal_code", String.valueOf(subCode));

        // UNKNOWN_ERROR is sent without a _code key, so only _internal_code identifies it.
        if (code != ErrorCode.UNKNOWN_ERROR) {
            params.put("_code", String.valueOf(code.getValue()));
        }
        if (domain != null) {
            params.put("_domain", domain);
        }
        if (message != null) {
            params.put("_message", message);
        }
        sendEvent("error", params);
    }

    public static void timeMeasure(TypeOfMeasure type, TimeMeasure timeMeasure) {
        long takenTime = timeMeasure.getTotalTime();
        String message = timeMeasure.getMessage(type);

        Map<String, String> params = new HashMap<>();
        params.put("_type", String.valueOf(type.getValue()));
        // A negative total time is omitted rather than sent.
        if (takenTime >= 0) {
            params.put("_time", String.valueOf(takenTime));
        }
        if (message != null) {
            params.put("_message", message);
        }

        sendEvent("time/measure", params);
    }

    /**
     * No start event is sent here; the call only records the channel and clears the telecast id,
     * so the next watch reports channel/watch.
     */
    public static void channelStart(long channelId, String locationTitle, int player) {
        viewSession.startCounting();

        viewSession.playerType = player;

        currentChannelId = channelId;
        currentChannelTitle = locationTitle;

        currentTelecastId = null;
    }

    /**
     * Delegates with a null title, so the channel name later falls back to currentChannelTitle.
     */
    public static void createTrackingSession(int viewMode, long partnerId, String channelUrl, String url) {
        createTrackingSession(viewMode, partnerId, channelUrl, url, null);
    }

    /**
     * Flushes time left in the previous session, then snapshots the current view-from, start mode
     * and collection id into a new ViewSession. The url must not be null, because startsWith is
     * called on it.
     */
    public static void createTrackingSession(int viewMode, long partnerId, String channelUrl, String url, String title) {
        if (viewSession != null) {
            viewSession.pauseCounting();

            if (viewSession.getWatchedTime() > 0) {
                watch(1000); // possible bug, where previous session not closed
                Logger.logException(new IllegalStateException("Watch time tracked in unexpected way"));
            }
        }

        viewSession = new ViewSession(viewMode, currentViewFrom, currentStartMode, currentCollectionId);
        viewSession.contractorId = partnerId;
        viewSession.sourceUri = channelUrl;
        viewSession.contentUri = url;
        viewSession.locationTitle = title;

        // magnet links are played over the torrent protocol
        if (url.startsWith("magnet:")) {
            // Protocol 2 makes bufferingError and playbackError pick the P2P error codes, and it
            // is sent as _protocol in watch events.
            viewSession.currentProtocol = 2;
        }
    }

    /**
     * Closes the current counting span. The end mode decides buffering handling: 1100 keeps the
     * buffering counter accumulating, while any other value reports buffering and then resets it.
     * Its last digit becomes _end_mode; for example, 1203 gives end code 3 and buffering sub-code
     * 801, because only exactly 1200 maps to 805.
     */
    public static void watch(int endMode) {
        viewSession.pauseCounting();
        long watchingTimeToAdd = viewSession.getWatchedTime();
        // Added before the zero check, so playback_time in the buffering report includes this
        // span.
        bufferingCounter.addWatchedTime(watchingTimeToAdd);

        if (endMode != 1100) {
            bufferingError(endMode);
            bufferingCounter.reset();
        }

        // With no new watch time, only the buffering handling above happens; no event is sent and
        // the session is not reset.
        if (watchingTimeToAdd == 0) {
            return;
        }
        // The watched time was captured before reset; the fields read below are session
        // attributes, not counters.
        viewSession.reset();

        // copy data from mutable objects
        int player = viewSession.playerType;
        long contractorId = viewSession.contractorId;
        String channelUrl = viewSession.sourceUri;
        String contentUrl = viewSession.contentUri;
        Integer protocol = viewSession.currentProtocol;
        String viewScreen = currentViewScreen;
        int endCode = endMode % 10;

        // The branch follows the last start call: telecastStart sets the telecast id, and
        // channelStart clears it.
        if (currentTelecastId != null) {
            long telecastId = currentTelecastId;
            int viewMode = viewSession.viewMode;
            int viewFrom = viewSession.viewFrom;
            long collectionId = viewSession.collectionId;

            Map<String, String> params = new HashMap<>();
            params.put("_telecast_id", String.valueOf(telecastId));
            params.put("_time", String.valueOf(watchingTimeToAdd));
            params.put("_view_mode", String.valueOf(viewMode));
            params.put("_view_from", String.valueOf(viewFrom));
            params.put("_end_mode", String.valueOf(endCode));
            params.put("_view_screen", viewScreen);
            params.put("_player", String.valueOf(player));
            params.put("_content_url", contentUrl);
            if (contractorId > 0) {
                params.put("_contractor_id", String.valueOf(contractorId));
            }
            if (channelUrl != null) {
                params.put("_url", viewSession.sourceUri);
            }
            if (protocol != null) {
                params.put("_protocol", String.valueOf(protocol));
            }
            if (collectionId > 0) {
                params.put("_collection_id", String.valueOf(collectionId));
            }
            if (viewSession.locationTitle != null) {
                params.put("_channel", viewSession.locationTitle);
            }

            sendEvent("telecast/watch", params);
        } else {
            // A title given at session creation overrides the one passed to channelStart.
            String channelTitle = viewSession.locationTitle != null ? viewSession.locationTitle : currentChannelTitle;
            // A null or non-positive channel id becomes 0, and the key is then omitted.
            long channelId = currentChannelId != null && currentChannelId > 0 ? currentChannelId : 0;

            Map<String, String> params = new HashMap<>();
            params.put("_channel", channelTitle);
            if (contractorId > 0) {
                params.put("_contractor_id", String.valueOf(contractorId));
            }
            params.put("_view_screen", viewScreen);
            params.put("_player", String.valueOf(player));
            // Unlike the telecast branch, _url and _content_url are put even when null.
            params.put("_url", channelUrl);
            params.put("_content_url", contentUrl);
            if (channelId > 0) {
                params.put("_channel_id", String.valueOf(channelId));
            }
            if (protocol != null) {
                params.put("_protocol", String.valueOf(protocol));
            }
            params.put("_time", String.valueOf(watchingTimeToAdd));

            sendEvent("channel/watch", params);
        }
    }

    /**
     * Standalone event that leaves the view session alone; the viewMode argument is sent as
     * _view_from.
     */
    public static void vodStart(long id, long fileIndex, int protocol, int viewMode) {
        Map<String, String> params = new HashMap<>();
        params.put("_collection", String.valueOf(id));
        params.put("_video", String.valueOf(fileIndex));
        params.put("_provider", String.valueOf(protocol));
        params.put("_view_from", String.valueOf(viewMode));

        sendEvent("vod/start", params);
    }

    /**
     * Closes the span with end mode 1300, which reports buffering with sub-code 804 and resets the
     * counter. The old bitrate is kept when the new value is 0 or less, and counting then resumes.
     * A view session must exist.
     */
    public static void qualityChanged(int newBandwidth) {
        watch(1300);
        if (newBandwidth > 0) {
            viewSession.bitrate = newBandwidth;
        }
        viewSession.startCounting();
    }

    public static Integer getViewFrom() {
        return currentViewFrom;
    }

    /**
     * A view-from other than 1 drops the collection id. Only the start mode reaches an existing
     * view session; the new view-from applies to the next createTrackingSession.
     */
    public static void setSessionParams(int viewFrom, int startMode) {
        currentViewFrom = viewFrom;
        if (viewFrom != 1) {
            currentCollectionId = 0;
        }
        currentStartMode = startMode;
        if (viewSession != null) {
            viewSession.startMode = startMode;
        }
    }

    public static void setSessionParams(int viewFrom, int startMode,
                                        long collectionId) {
        setSessionParams(viewFrom, startMode);
        // Set after the delegated call, because that call zeroes the id whenever viewFrom is not
        // 1.
        currentCollectionId = collectionId;
    }

    public static long getCollectionId() {
        return currentCollectionId;
    }

    /**
     * Nothing is saved unless both values are set; the collection id is saved only for view-from
     * 1.
     */
    public static void saveSessionParams(Bundle state) {
        if (currentViewFrom != null && currentStartMode != null) {
            state.putInt("tracking_view_from", currentViewFrom);
            state.putInt("tracking_start_mode", currentStartMode);
            if (currentViewFrom == 1) {
                state.putLong("tracking_collection_id", currentCollectionId);
            }
        }
    }

    /**
     * Bundle.getInt returns 0 for missing keys, so a bundle without saved values sets view-from
     * and start mode to 0 rather than null. The collection id is left unchanged unless view-from
     * is 1.
     */
    public static void restoreSessionParams(Bundle state) {
        currentViewFrom = state.getInt("tracking_view_from");
        currentStartMode = state.getInt("tracking_start_mode");
        if (currentViewFrom == 1) {
            currentCollectionId = state.getLong("tracking_collection_id");
        }
    }

    /**
     * Does nothing when no stall was counted. Otherwise it builds a key=value message separated by
     * semicolons, with content_url last and no trailing separator.
     */
    private static void bufferingError(int endMode) {
        if (bufferingCounter.bufferingCount == 0) {
            return;
        }
        String additionalData = "events=" + bufferingCounter.bufferingCount + ";";
        // Integer division converts milliseconds to whole seconds, for example 2500 ms becomes 2.
        additionalData += "stalling_time=" + bufferingCounter.totalBufferingTimeMs / 1000 + ";";
        additionalData += "playback_time=" + bufferingCounter.totalPlayingContentTime + ";";
        additionalData += "view_mode=" + viewSession.viewMode + ";";
        if (viewSession.bitrate > 0) {
            additionalData += "bandwidth=" + viewSession.bitrate + ";";
        }
        additionalData += "player=" + viewSession.playerType + ";";
        if (viewSession.contractorId > 0) {
            additionalData += "contractor=" + viewSession.contractorId + ";";
        }
        if (viewSession.sourceUri != null) {
            additionalData += "url=" + viewSession.sourceUri + ";";
        }
        additionalData += "content_url=" + viewSession.contentUri;

        ErrorCode code = ErrorCode.LOW_DOWNLOAD_SPEED;
        if (viewSession.currentProtocol == 2) {
            code = ErrorCode.LOW_DOWNLOAD_SPEED_P2P;
        }
        int subCode;
        // Sub-code by end mode: 1200 gives 805, 1300 gives 804, and anything else, including 1000,
        // gives 801.
        switch (endMode) {
            case 1200:
                subCode = 805;
                break;
            case 1300:
                subCode = 804;
                break;
            default:
                subCode = 801;
                break;
        }

        error(code, "BufferingStatistic", subCode, additionalData);
    }

    /**
     * The player state chooses the error domain (5, 0 or 105, otherwise "unknown"). success
     * chooses between PLAY_ERROR and UNABLE_START_VIDEO, and protocol 2 switches either one to its
     * P2P variant. Sending the report needs an existing view session.
     */
    public static void playbackError(boolean success, int mediaPlayerState, int errorSubCode,
                                     long channelId, String channelTitle, long telecastId) {
        String type = "unknown";
        switch (mediaPlayerState) {
            case 5:
                type = "ExoPlayer2Error";
                break;
            case 0:
                type = "MediaPlayerError";
                break;
            case 105:
                type = "ChromecastPlayerError";
                break;
        }

        ErrorCode error = ErrorCode.UNABLE_START_VIDEO;
        if (success) {
            error = ErrorCode.PLAY_ERROR;
            if (viewSession.currentProtocol == 2) {
                error = ErrorCode.PLAY_ERROR_P2P;
            }
        } else if (viewSession.currentProtocol == 2) {
            error = ErrorCode.UNABLE_START_VIDEO_P2P;
        }

        // content_url comes first, so every later field starts with a semicolon separator.
        String message = "content_url=" + viewSession.contentUri;
        if (channelId > 0) {
            message += ";channel_id=" + channelId;
        }
        if (channelTitle != null) {
            message += ";channel_title=" + channelTitle;
        }
        if (telecastId > 0) {
            message += ";telecast_id=" + telecastId;
        }
        if (viewSession.contractorId > 0) {
            message += ";contractor=" + viewSession.contractorId;
        }
        if (viewSession.sourceUri != null) {
            message += ";url=" + viewSession.sourceUri;
        }
        message += ";view_mode=" + viewSession.viewMode;
        message += ";player=" + mediaPlayerState;

        error(error, type, errorSubCode, message);
    }

    /**
     * Starting a stall pauses watch counting only when a session exists. Ending a stall resumes
     * counting only when play is true, and in that case a session must exist.
     */
    public static void playbackBuffering(boolean startBuffering, boolean play) {
        if (startBuffering) {
            bufferingCounter.startCountBuffering();
            if (viewSession != null) {
                viewSession.pauseCounting();
            }
        } else {
            bufferingCounter.stopCountBuffering();
            if (play) {
                viewSession.startCounting();
            }
        }
    }

    /**
     * Ad details and extras are flattened into _message. An unmapped event makes advEventValue
     * throw before anything is sent.
     */
    public static void advEvent(AdvEvent event, String placeId, AdSystem details,
                                Map<String, String> extra) {
        Map<String, String> params = new HashMap<>();
        params.put("_type", advEventValue(event));
        params.put("_place_id", placeId);

        // A LinkedHashMap keeps the order network_id, price, then extras. Extras with the same
        // keys overwrite those values in place, for example producing "network_id=...;a=b".
        Map<String, String> message = new LinkedHashMap<>();
        if (details != null) {
            message.put("network_id", String.valueOf(details.id));
            // Price is included only on a start event with a positive price.
            if (event.equals(AdvEvent.ADV_EVENT_START) && details.price > 0) {
                message.put("price", String.valueOf(details.price));
            }
        }
        if (extra != null) {
            message.putAll(extra);
        }
        if (!message.isEmpty()) {
            String text = Stream.of(message).map(e -> e.getKey() + "=" + e.getValue())
                    .collect(Collectors.joining(";"));
            params.put("_message", text);
        }
        sendEvent("adv/event", params);
    }

    public static void promoSelect(long id, String placeId, long csId, int type, int viewType) {
        Map<String, String> params = new HashMap<>();
        params.put("_creative_id", String.valueOf(id));
        params.put("_content_id", String.valueOf(csId));
        params.put("_type", String.valueOf(type));
        params.put("_view_mode", String.valueOf(viewType));

        // The place id itself is used as the event domain.
        sendEvent(placeId, params);
    }

    /**
     * The caller's domain goes into _domain and the event is always sent as "tracking". The params
     * follow the caller map's iteration order, and an empty map leaves out _message.
     */
    public static void tracking(String domain, Map<String, String> params) {
        Map<String, String> fullParams = new HashMap<>();
        fullParams.put("_domain", domain);

        if (params != null) {
            String text = Stream.of(params)
                    .map(param -> param.getKey() + "=" + param.getValue())
                    .collect(Collectors.joining(";"));

            if (!text.isEmpty()) {
                fullParams.put("_message", text);
            }
        }

        sendEvent("tracking", fullParams);
    }

    public static void pushOpen(long id) {
        Map<String, String> params = new HashMap<>();
        // Push open and push view both identify the push by _pdid.
        params.put("_pdid", String.valueOf(id));

        sendEvent("push/open", params);
    }

    public static void pushView(long id) {
        Map<String, String> params = new HashMap<>();
        params.put("_pdid", String.valueOf(id));

        sendEvent("push/view", params);
    }

    public static void searchView(int searchType) {
        Map<String, String> params = new HashMap<>();
        params.put("_type", String.valueOf(searchType));

        sendEvent("search/view", params);
    }

    public static void searchUse(int searchType) {
        Map<String, String> params = new HashMap<>();
        params.put("_type", String.valueOf(searchType));

        sendEvent("search/use", params);
    }

    /**
     * The new id argument is ignored; sessionStart reads the current id from the session.
     */
    @Override
    public void onSessionChange(String session) {
        sessionStart();
    }

    /**
     * Derives a name-based UUID from the Android id bytes in the platform default charset. A null
     * Android id returns null and is not cached, so the next call tries again.
     */
    public static String getDuid(Context context) {
        if (_duid != null) {
            return _duid;
        }

        String androidId = Utils.getAndroidId(context);
        if (androidId == null) {
            return null;
        }

        _duid = UUID.nameUUIDFromBytes(androidId.getBytes()).toString();

        return _duid;
    }
}
