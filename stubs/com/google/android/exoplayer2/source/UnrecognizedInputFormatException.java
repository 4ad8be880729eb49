// Stand-in for ExoPlayer 2.9 (UnrecognizedInputFormatException).
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.io.IOException;

public final class UnrecognizedInputFormatException extends IOException {
    public final Uri uri;

    public UnrecognizedInputFormatException(String message, Uri uri) {
        super(message);
        this.uri = uri;
    }
}
