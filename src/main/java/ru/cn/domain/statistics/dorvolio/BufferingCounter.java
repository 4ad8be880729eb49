/*
 * Tracks stalls with a start time that is -1 while not buffering: start records the clock and
 * counts a stall, stop adds the elapsed time, and repeated starts or stops in a row change
 * nothing.
 */
package ru.cn.domain.statistics.dorvolio;

import android.os.SystemClock;

/** Counts the stalls of one view and their length, beside the time the content played. */
public class BufferingCounter {

    public int bufferingCount;
    public long totalBufferingTimeMs;
    public long totalPlayingContentTime;

    private long bufferingStart = -1;

    public void addWatchedTime(long time) {
        totalPlayingContentTime += time;
    }

    public void reset() {
        bufferingCount = 0;
        totalBufferingTimeMs = 0;
        totalPlayingContentTime = 0;
        bufferingStart = -1;
    }

    public void startCountBuffering() {
        if (bufferingStart < 0) {
            bufferingCount++;
            bufferingStart = SystemClock.elapsedRealtime();
        }
    }

    public void stopCountBuffering() {
        if (bufferingStart >= 0) {
            // For example a start at 1000 and a stop at 1750 of elapsedRealtime add 750 ms.
            totalBufferingTimeMs += SystemClock.elapsedRealtime() - bufferingStart;
            bufferingStart = -1;
        }
    }
}
