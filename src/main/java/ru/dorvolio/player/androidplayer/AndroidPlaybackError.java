/*
 * Carries both codes of a platform player error; the framework code is also the base Error code.
 */
package ru.dorvolio.player.androidplayer;

import ru.dorvolio.player.base.MediaPlayer;

/**
 * An error android.media.MediaPlayer reported: its framework code ("what") and the vendor's
 * ("extra").
 */
public class AndroidPlaybackError extends MediaPlayer.Error {
    public final int frameworkCode;
    public final int vendorCode;

    AndroidPlaybackError(int frameworkCode, int vendorCode) {
        // For example, what 1 and extra -1004 give "MediaPlayer error 1, -1004" with code 1.
        super(frameworkCode, "MediaPlayer error " + frameworkCode + ", " + vendorCode);
        this.frameworkCode = frameworkCode;
        this.vendorCode = vendorCode;
    }
}
