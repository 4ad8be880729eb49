/*
 * Carries a playback error code, a message taken from the ExoPlayer exception when one is given,
 * and string attributes, and decides whether ExoMediaPlayer may retry the error.
 */
package ru.dorvolio.player.exoplayer;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.Map;

import ru.dorvolio.player.base.MediaPlayer;

public class ExoPlaybackError extends MediaPlayer.Error {
    private final Throwable error;
    private final Map<String, String> attributes;

    public ExoPlaybackError(int code, Map<String, String> attributes, ExoPlaybackException exoError) {
        super(
                code,
                exoError != null ? exoError.getMessage() : "Exo playback error " + code
        );
        this.attributes = attributes;
        error = exoError;
    }

    public Map<String, String> attributes() {
        return this.attributes;
    }

    /**
     * Recoverable only when the wrapped exception's cause is BehindLiveWindowException or an HTTP
     * status of 500 or above: 503 qualifies, 404 does not. Without a wrapped exception it is never
     * recoverable.
     */
    boolean recoverable() {
        Throwable cause = error != null ? error.getCause() : null;
        return cause instanceof BehindLiveWindowException ||
                cause instanceof HttpDataSource.InvalidResponseCodeException &&
                        ((HttpDataSource.InvalidResponseCodeException)cause).responseCode >= 500;
    }
}
