package ru.dorvolio.player.base;

import android.content.Context;
import android.media.AudioManager;

/**
 * Holds audio focus for one player and ties the headset receiver to it. Focus changes drive the
 * player's volume, pause, resume and stop.
 */
public class AudioFocus {
    private final AudioManager audioManager;
    private final Context context;
    private final MediaPlayer player;
    private final HeadsetReceiver headsetReceiver;

    // Pause playback on transient focus loss
    private final boolean pauseOnTransientLoss;

    /**
     * Set only when a transient loss paused playback, so a later full gain resumes only what this
     * class paused itself.
     */
    private boolean restoreInterrupted;
    /**
     * Result of the last request. request and abandon check it so that a repeated call does
     * nothing.
     */
    private boolean hasAudioFocus;

    private final AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            // Lower the volume, keep playing
                            player.setVolume(0.2f);
                            break;

                        // There is no break here. After resuming, control falls through to the
                        // gain cases below, so the volume also returns to 1.0 after a duck.
                        case AudioManager.AUDIOFOCUS_GAIN:
                            // Your app has been granted audio focus again
                            // Raise volume to normal, and resume playback if necessary.
                            if (restoreInterrupted) {
                                player.resume();
                                restoreInterrupted = false;
                            }
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                            player.setVolume(1.0f);
                            break;

                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            // Lost audio focus, but will gain it back shortly. Pause playback.
                            if (pauseOnTransientLoss) {
                                restoreInterrupted = true;
                                player.pause();
                            }
                            break;

                        case AudioManager.AUDIOFOCUS_LOSS:
                            // Released so that the next request asks the system again instead of
                            // returning true early.
                            abandon();
                            // Lost focus for an unbounded amount of time: stop playback
                            player.stop();
                            break;
                    }
                }
            };

    public AudioFocus(Context context, MediaPlayer player, HeadsetReceiver headsetReceiver, boolean pauseOnTransientLoss) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.context = context;
        this.player = player;
        this.headsetReceiver = headsetReceiver;
        this.pauseOnTransientLoss = pauseOnTransientLoss;
    }

    public final void abandon() {
        if (!hasAudioFocus) {
            return;
        }
        // Abandon audio focus
        audioManager.abandonAudioFocus(onAudioFocusChangeListener);
        // Remove headset audio listener
        headsetReceiver.unregister(context);
        // Dropped so that a gain after a new request does not resume a pause from the old focus
        // session.
        restoreInterrupted = false;
        hasAudioFocus = false;
    }

    /**
     * Returns true at once while focus is held. Otherwise the system's answer to a permanent
     * music-stream request decides the result.
     */
    public final boolean request() {
        // Is AudioFocus already requested?
        if (hasAudioFocus) {
            return true;
        }

        // Request audio focus for playback
        hasAudioFocus = audioManager.requestAudioFocus(onAudioFocusChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN
        ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

        // Register headset listener
        if (hasAudioFocus) {
            headsetReceiver.register(context);
        }

        return hasAudioFocus;
    }
}
