/*
 * Turns an ad adapter's reporting callbacks into tracker calls for a single place. Events are
 * forwarded unchanged, and a start event also notifies AdEventsListener. Errors are flattened into
 * one key=value string and mapped to one of two error codes.
 */
package ru.cn.ad;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.cn.domain.statistics.dorvolio.ErrorCode;
import ru.cn.domain.statistics.dorvolio.DorvolioTracker;
import ru.dorvolio.ads_core.AdReporter;
import ru.dorvolio.ads_core.AdvEvent;
import ru.dorvolio.moneyminer_api.data.replies.AdSystem;

/**
 * Reports ad events and errors for one ad place to DorvolioTracker, tagging each with the place id
 * given at construction.
 */
public class AdEventReporter implements AdReporter {
    private final String placeId;

    public AdEventReporter(String placeId) {
        this.placeId = placeId;
    }

    @Override
    public final void reportEvent(AdvEvent type, AdSystem system, Map<String, String> eventData) {
        DorvolioTracker.advEvent(type, placeId, system, eventData);
        // Only the start event is also passed to AdEventsListener, keyed by place id; other event
        // types reach the tracker alone.
        if (type == AdvEvent.ADV_EVENT_START) AdEventsListener.reportEvent(placeId);
    }

    @Override
    public final void reportError(Error type, AdSystem system, String error, int code, Map<String, String> errorData) {
        // LinkedHashMap keeps insertion order, so place_id and network_id lead the joined string,
        // and same-named keys in errorData overwrite them in place. Example: place "p1", network 5
        // and errorData {reason=x} give "place_id=p1;network_id=5;reason=x".
        Map<String, String> additionalData = new LinkedHashMap<>();
        additionalData.put("place_id", placeId);
        // The system's id is read directly, so a null system fails here before anything is
        // reported.
        String networkId = String.valueOf(system.id);
        additionalData.put("network_id", networkId);
        if (errorData != null) {
            additionalData.putAll(errorData);
        }
        String additionalInfo = Stream.of(additionalData)
                .map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining(";"));

        // Error types other than LOADING and PLAYBACK build additionalInfo but send nothing.
        switch (type) {
            case LOADING:
                DorvolioTracker.error(ErrorCode.ADV_ERROR_LOAD_BANNER, error, code, additionalInfo);
                break;
            case PLAYBACK:
                DorvolioTracker.error(ErrorCode.ADV_ERROR_PLAY, error, code, additionalInfo);
                break;
        }
    }
}
