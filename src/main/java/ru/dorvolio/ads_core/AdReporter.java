package ru.dorvolio.ads_core;

import java.util.Map;

import ru.dorvolio.moneyminer_api.data.replies.AdSystem;

public interface AdReporter {
    void reportEvent(AdvEvent event, AdSystem system, Map<String, String> eventData);

    void reportError(Error type, AdSystem system, String error, int code, Map<String, String> errorData);

    enum Error {
        LOADING,
        PLAYBACK
    }
}
