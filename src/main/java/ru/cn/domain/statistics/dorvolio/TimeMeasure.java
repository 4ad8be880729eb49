/*
 * Records a start time and a ';'-joined list of sources: measureStart("a") then
 * measureContinue("b") gives "a;b", and getMessage prefixes the lower-cased type name.
 */
package ru.cn.domain.statistics.dorvolio;

import android.os.SystemClock;

/**
 * Times one job across the sources tried for it: measureStart with the first, measureContinue with
 * each next one, measureEnd when it is done.
 */
public class TimeMeasure {

    private final StringBuilder sources = new StringBuilder();
    private long startTime;
    private long totalTime;

    public void measureStart(String source) {
        startTime = SystemClock.elapsedRealtime();
        sources.append(source);
    }

    public void measureContinue(String source) {
        sources.append(';').append(source);
    }

    public void measureEnd() {
        // Until this runs getTotalTime returns 0; the sources are never cleared, so one instance
        // serves one job.
        totalTime = SystemClock.elapsedRealtime() - startTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public String getMessage(TypeOfMeasure type) {
        return type.name().toLowerCase() + ": " + sources;
    }
}
