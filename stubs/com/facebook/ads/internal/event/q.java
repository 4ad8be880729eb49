// Stand-in for the Audience Network SDK's event-bus event base.
package com.facebook.ads.internal.event;

public abstract class q {
}
