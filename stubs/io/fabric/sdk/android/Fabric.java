// Stand-in for the Fabric SDK's entry point: keeps the kits it was started with and names them in
// the device log; nothing is uploaded.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric running;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        // Each call replaces the running instance with one holding only the new kits, unlike
        // Fabric, which keeps its first instance and ignores later calls.
        running = new Fabric(Arrays.asList(kits));
        StringBuilder names = new StringBuilder();
        for (Kit kit : running.kits) {
            names.append(names.length() > 0 ? ", " : "").append(kit.getClass().getSimpleName());
        }
        Log.i("Fabric", "started for " + context.getPackageName() + " with " + names);
        return running;
    }
}
