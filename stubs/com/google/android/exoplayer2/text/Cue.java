// Stand-in for ExoPlayer 2.9 (Cue): one subtitle line.
package com.google.android.exoplayer2.text;

public class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
