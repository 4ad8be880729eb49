// Stand-in for Crashlytics' NDK kit: this machine has no native crash handler, so the kit only
// takes its place among Fabric's kits.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
