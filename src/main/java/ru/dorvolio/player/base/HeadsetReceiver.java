/*
 * Forwards the system broadcast sent when audio output is about to become noisy to one listener.
 * AudioFocus registers it on a successful focus request and unregisters it on abandon, so it only
 * receives while focus is held.
 */
package ru.dorvolio.player.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class HeadsetReceiver extends BroadcastReceiver {

    // Control headset pull-off
    private final IntentFilter headsetReceiverFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    /**
     * Called directly from onReceive, so it must be set before the receiver is registered.
     */
    private AudioBecomingNoisyListener audioBecomingNoisyListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checks the action although the filter admits only this one.
        if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            // Notify the listener on ACTION_AUDIO_BECOMING_NOISY
            audioBecomingNoisyListener.onAudioBecomingNoisy();
        }

    }

    public void register(Context context) {
        context.registerReceiver(this, headsetReceiverFilter);
    }

    public void setAudioBecomingNoisyListener(AudioBecomingNoisyListener audioBecomingNoisyListener) {
        this.audioBecomingNoisyListener = audioBecomingNoisyListener;
    }

    public void unregister(Context context) {
        // Uses the same context that register used.
        context.unregisterReceiver(this);
    }

    public interface AudioBecomingNoisyListener {
        void onAudioBecomingNoisy();
    }
}
