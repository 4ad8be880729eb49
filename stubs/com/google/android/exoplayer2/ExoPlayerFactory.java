// Stand-in for ExoPlayer 2.9 (ExoPlayerFactory).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    public static SimpleExoPlayer newSimpleInstance(Context context, RenderersFactory renderersFactory,
                                                    TrackSelector trackSelector, LoadControl loadControl) {
        // The context, renderers factory and load control are ignored here, unlike ExoPlayer,
        // which passes them to the player.
        return new SimpleExoPlayer(trackSelector);
    }
}
