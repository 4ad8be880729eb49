/*
 * Puts a cast failure code into the player's common Error type; the message carries the code, so
 * code 1 reads "Cast playback error 1".
 */
package ru.dorvolio.player.chromecast;

import ru.dorvolio.player.base.MediaPlayer;

/**
 * A cast failure: 0 when the receiver's player failed, 1 when there is no connected session, or
 * the status code of a failed request.
 */
public class CastPlaybackError extends MediaPlayer.Error {
    public CastPlaybackError(int code) {
        super(code, "Cast playback error " + code);
    }
}
