// Stand-in for myTarget's InstreamAdPlayer (com.my.target:mytarget-sdk): the player the app lends
// the SDK; only the members the app implements.
package com.my.target.instreamads;

import android.net.Uri;
import android.view.View;

public interface InstreamAdPlayer {
    void destroy();

    float getAdVideoDuration();

    float getAdVideoPosition();

    View getView();

    void playAdVideo(Uri uri, int width, int height);

    void setAdPlayerListener(AdPlayerListener listener);

    void setVolume(float volume);

    void stopAdVideo();

    interface AdPlayerListener {
        void onAdVideoStarted();

        void onAdVideoPaused();

        void onAdVideoResumed();

        void onAdVideoStopped();

        void onAdVideoCompleted();

        void onAdVideoError(String error);

        void onVolumeChanged(float volume);
    }
}
