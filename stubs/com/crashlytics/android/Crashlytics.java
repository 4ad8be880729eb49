// Stand-in for the Crashlytics crash-reporting SDK (no registry here serves it): keeps the last
// log lines that a crash report would carry and writes them, and the reported exceptions, to the
// device log under the tag "Crashlytics"; nothing is uploaded.
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayDeque;

public class Crashlytics {
    private static final int MAX_LINES = 64;
    private static final ArrayDeque<String> lines = new ArrayDeque<>();

    public static synchronized void log(int priority, String tag, String msg) {
        String line = tag + ": " + msg;
        if (lines.size() == MAX_LINES) {
            lines.removeFirst();
        }
        lines.addLast(line);
        Log.println(priority, "Crashlytics", line);
    }

    public static synchronized void logException(Throwable throwable) {
        Log.e("Crashlytics", "non-fatal after " + lines.size() + " lines", throwable);
    }
}
