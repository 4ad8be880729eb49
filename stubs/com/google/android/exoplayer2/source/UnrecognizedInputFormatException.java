// Stand-in for ExoPlayer 2.9 (UnrecognizedInputFormatException).
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class UnrecognizedInputFormatException extends IOException {
    /**
     * No uri is kept, unlike ExoPlayer's, which also extends ParserException.
     */
    public UnrecognizedInputFormatException(String message) {
        super(message);
    }
}
