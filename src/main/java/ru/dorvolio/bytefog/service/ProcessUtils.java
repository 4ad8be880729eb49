/*
 * Finds this process's name by matching its pid against the activity manager's list of running app
 * processes.
 */
package ru.dorvolio.bytefog.service;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

final class ProcessUtils {
    /** The name of this process, e.g. "app.package:bytefog", or null when not found. */
    static String myProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null || manager.getRunningAppProcesses() == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            // Only the entry with this pid counts; the others in the list belong to other
            // processes.
            if (info.pid == Process.myPid()) {
                return info.processName;
            }
        }
        return null;
    }
}
