/*
 * Holds descriptive fields set directly by code in this package and a watched-time counter that
 * starts and pauses on elapsedRealtime, using -1 as the not-counting mark.
 */
package ru.cn.domain.statistics.dorvolio;

import android.os.SystemClock;

/** One view of a channel or record: where it came from, what plays, and the time watched. */
class ViewSession {

    int viewMode;
    int viewFrom;
    int startMode;
    int playerType;
    int bitrate;
    long collectionId;
    long contractorId;
    String sourceUri;
    String contentUri;
    String locationTitle;
    int currentProtocol;

    private long countingSince = -1;
    private long watchedTime;

    /** A missing view-from or start mode counts as 0. */
    ViewSession(int viewMode, Integer viewFrom, Integer startMode, long collectionId) {
        this.viewMode = viewMode;
        this.viewFrom = viewFrom != null ? viewFrom : 0;
        this.startMode = startMode != null ? startMode : 0;
        this.collectionId = collectionId;
    }

    void startCounting() {
        // A second start while counting keeps the first start time.
        if (countingSince < 0) {
            countingSince = SystemClock.elapsedRealtime();
        }
    }

    void pauseCounting() {
        if (countingSince >= 0) {
            // For example a start at 5000 and a pause at 8000 add 3000; a later start resumes from
            // the new time.
            watchedTime += SystemClock.elapsedRealtime() - countingSince;
            countingSince = -1;
        }
    }

    /** Milliseconds watched up to the last pause. */
    long getWatchedTime() {
        return watchedTime;
    }

    void reset() {
        // Clears only the counter; the descriptive fields stay.
        watchedTime = 0;
        countingSince = -1;
    }
}
