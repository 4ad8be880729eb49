// Stand-in for the Fabric SDK's Kit: the base of what Fabric.with starts (Crashlytics, its NDK part).
package io.fabric.sdk.android;

public abstract class Kit {
}
