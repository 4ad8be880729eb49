// Stand-in for the marker an APK-editing tool put where the ad SDKs' load and show calls were: it does nothing.
package com;

public final class PinkiePie {
    private PinkiePie() {
    }

    public static void DianePie() {
    }
}
