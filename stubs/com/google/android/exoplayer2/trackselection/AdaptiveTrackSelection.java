// Stand-in for ExoPlayer 2.9 (AdaptiveTrackSelection): only its factory; the stand-in does not adapt.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        /**
         * The meter is ignored, unlike ExoPlayer's factory.
         */
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
