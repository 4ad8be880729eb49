/*
 * Runnable that lists the .dmp files under bytefog/dumps in the given data directory and logs each
 * one with the uid, leaving the files in place.
 */
package ru.dorvolio.bytefog.service;

import android.util.Log;

import java.io.File;

/**
 * Looks for crash dumps the engine left in the app's data directory. No crash server is
 * configured, so they are only logged and kept.
 */
final class CrashDumpUploader implements Runnable {
    private final String uid;
    private final File dumpDir;

    CrashDumpUploader(String uid, String dataDir) {
        this.uid = uid;
        this.dumpDir = new File(dataDir, "bytefog/dumps");
    }

    @Override
    public void run() {
        File[] dumps = dumpDir.listFiles((dir, name) -> name.endsWith(".dmp"));
        // listFiles returns null when the directory is missing or unreadable, and then nothing is
        // logged.
        if (dumps != null) {
            for (File dump : dumps) {
                Log.i("CrashDumpUploader", "Crash dump " + dump.getName() + " of " + uid + " kept: no crash server");
            }
        }
    }
}
