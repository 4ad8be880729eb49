// Stand-in for the Audience Network SDK's event priority.
package com.facebook.ads.internal.event;

public enum h {
    IMMEDIATE,
    DEFERRED
}
