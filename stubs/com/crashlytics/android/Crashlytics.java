// Stand-in for the Crashlytics crash-reporting SDK (no registry here serves it): keeps the last
// log lines that a crash report would carry and writes them, and the reported exceptions, to the
// device log under the tag "Crashlytics", with the user identifier it was given; it is one of
// Fabric's kits. Nothing is uploaded.
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayDeque;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    /**
     * This caps the kept log at 64 lines, whereas the Crashlytics SDK caps its crash log by size,
     * at 64 KB.
     */
    private static final int MAX_LINES = 64;
    private static final ArrayDeque<String> lines = new ArrayDeque<>();
    private static String userIdentifier;

    public static synchronized void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static synchronized void log(int priority, String tag, String msg) {
        String line = tag + ": " + msg;
        if (lines.size() == MAX_LINES) {
            lines.removeFirst();
        }
        lines.addLast(line);
        Log.println(priority, "Crashlytics", line);
    }

    public static synchronized void logException(Throwable throwable) {
        Log.e("Crashlytics", "non-fatal for user " + userIdentifier + " after " + lines.size() + " lines", throwable);
    }
}
