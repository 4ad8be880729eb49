// Stand-in for ExoPlayer 2.9 (SubtitleView): shows the current cues' text.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.TextView;

import com.google.android.exoplayer2.text.Cue;

import java.util.List;

public final class SubtitleView extends TextView {
    public SubtitleView(Context context) {
        super(context);
    }

    public void setCues(List<Cue> cues) {
        StringBuilder text = new StringBuilder();
        for (Cue cue : cues) {
            // Plain joined text; ExoPlayer's view draws each positioned, styled cue.
            text.append(text.length() > 0 ? "\n" : "").append(cue.text);
        }
        setText(text);
    }
}
