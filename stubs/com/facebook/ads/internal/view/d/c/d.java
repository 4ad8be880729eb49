// Stand-in for the Audience Network SDK's video player state.
package com.facebook.ads.internal.view.d.c;

public enum d {
    PREPARED,
    STARTED,
    PAUSED,
    PLAYBACK_COMPLETED
}
