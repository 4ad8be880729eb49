/*
 * Runs a preroll on the app's own SimplePlayer. The constructor wraps the player in MTGVideoPlayer
 * and installs it into the InstreamAd, so the SDK plays through it, and play() starts the preroll.
 * When a banner starts, setBanner adds a MobileVideoMediaControl overlay and starts a 500 ms loop
 * of Handler message 1. Each tick reports the start and quartile events once each through the
 * Tracker and moves the overlay's position. Overlay taps are passed to the InstreamAd and to
 * PresenterListener, and destroy removes the overlay and stops the loop.
 */
package ru.cn.ad.video.mytarget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.my.target.instreamads.InstreamAd;
import com.my.target.instreamads.InstreamAdPlayer;

import java.util.List;

import ru.cn.ad.video.RenderingSettings;
import ru.cn.ad.video.ui.MediaControl;
import ru.cn.ad.video.ui.MobileVideoMediaControl;
import ru.cn.player.SimplePlayer;
import ru.dorvolio.ads_core.AdvEvent;
import ru.dorvolio.player.base.MediaPlayer;
import ru.dorvolio.player.metadata.MetadataItem;

class MyTargetVideoPresenter implements Handler.Callback, MediaControl.Listener {
    private final SimplePlayer player;
    private final Tracker tracker;
    private final InstreamAd instreamAd;
    private final Handler handler;
    private final Context context;
    private final ViewGroup adContainer;

    private PresenterListener listener;
    private MediaControl mediaControl;
    private boolean adStarted;
    private boolean firstQuartileReady;
    private boolean midpointReady;
    private boolean thirdQuartileReady;

    public MyTargetVideoPresenter(RenderingSettings settings, InstreamAd instreamAd, Tracker tracker) {
        this.player = settings.player;
        this.adContainer = settings.container;
        this.tracker = tracker;
        context = player.getContext();
        this.instreamAd = instreamAd;
        handler = new Handler(this);

        MTGVideoPlayer factory = new MTGVideoPlayer(player);
        instreamAd.setPlayer(factory);
    }

    private void trackEvent(AdvEvent event) {
        tracker.trackEvent(event);
    }

    private void updateProgress() {
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        // An unknown or zero duration skips the tick entirely, which avoids dividing by zero and
        // holds back the start event.
        if (duration <= 0) return;
        // The division is done on ints before the result becomes a double, so the percent is
        // truncated. With a 30000 ms duration, 7499 ms gives 24 and 7500 ms gives 25.
        double percentPlayed = position * 100 / duration;

        if (!adStarted) {
            adStarted = true;
            trackEvent(AdvEvent.ADV_EVENT_START);
        }
        // The flags are never reset, so each quartile fires at most once per presenter. If one
        // tick jumps past 75%, all three events fire in order during that tick.
        if (percentPlayed >= 25 && !firstQuartileReady) {
            firstQuartileReady = true;
            trackEvent(AdvEvent.ADV_EVENT_FIRST_QUARTILE);
        }
        if (percentPlayed >= 50 && !midpointReady) {
            midpointReady = true;
            trackEvent(AdvEvent.ADV_EVENT_MIDPOINT);
        }
        if (percentPlayed >= 75 && !thirdQuartileReady) {
            thirdQuartileReady = true;
            trackEvent(AdvEvent.ADV_EVENT_THIRD_QUARTILE);
        }

        // mediaControl is non-null here because message 1 is first sent from setBanner.
        mediaControl.setPosition(position);
    }

    public void destroy() {
        if (mediaControl != null) {
            View adView = mediaControl.getView();
            // This picks the same container that setBanner used, so the view is removed from the
            // parent it was added to.
            ViewGroup container = (adContainer != null ? adContainer : (ViewGroup) player.getParent());
            container.removeView(adView);
        }
        // Without this, handleMessage would keep rescheduling itself after teardown.
        handler.removeMessages(1);
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                updateProgress();
                // The message reschedules itself, so progress is polled every 500 ms until destroy
                // removes it.
                handler.sendEmptyMessageDelayed(1, 500);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onClicked() {
        tracker.trackEvent(AdvEvent.ADV_EVENT_CLICK);
        instreamAd.handleClick();
        // The adapter's onComplete destroys everything and reports that the ad has ended.
        if (listener != null) listener.onComplete();
    }

    @Override
    public void onNoAdClicked() {
        if (listener != null) listener.onPurchaseNoAds();
    }

    @Override
    public void onSkipped() {
        trackEvent(AdvEvent.ADV_EVENT_SKIP);
        instreamAd.skip();
        if (listener != null) listener.onComplete();
    }

    public void play() {
        instreamAd.startPreroll();
    }

    public void setListener(PresenterListener listener) {
        this.listener = listener;
    }

    void setBanner(InstreamAd.InstreamAdBanner banner) {
        mediaControl = new MobileVideoMediaControl(context);
        mediaControl.setClickable(true);
        mediaControl.setListener(this);
        View adView = mediaControl.getView();
        ViewGroup container = (adContainer != null ? adContainer : (ViewGroup) player.getParent());
        container.addView(adView);
        long duration = player.getDuration();
        if (banner.allowClose) {
            // allowCloseDelay is in seconds and the overlay takes milliseconds, so 5.0 becomes
            // 5000.
            mediaControl.setSkipPositionMs((long) (banner.allowCloseDelay * 1000));
        }
        mediaControl.setDuration(duration);
        // Starts the progress loop right away, so the first tick does not wait 500 ms.
        handler.sendEmptyMessage(1);
    }

    /**
     * Adapts SimplePlayer to the SDK's InstreamAdPlayer. It subscribes to player events in its
     * constructor and turns them into AdPlayerListener calls, and it turns SDK commands into calls
     * on the player.
     */
    private static final class MTGVideoPlayer implements InstreamAdPlayer, SimplePlayer.Listener {
        private final SimplePlayer player;
        private AdPlayerListener adPlayerListener;
        private boolean destroyed = false;

        MTGVideoPlayer(SimplePlayer player) {
            this.player = player;
            player.addListener(this);
        }

        @Override
        public void destroy() {
            // The destroyed flag makes destroy idempotent, so the player is unsubscribed and
            // stopped only once.
            if (destroyed) return;
            destroyed = true;
            player.removeListener(this);
            player.stop();
        }

        @Override
        public void endBuffering() {
        }

        @Override
        public float getAdVideoDuration() {
            // The player reports milliseconds and the SDK expects seconds, so 12500 ms becomes
            // 12.5.
            return player.getDuration() / 1000f;
        }

        @Override
        public float getAdVideoPosition() {
            return player.getCurrentPosition() / 1000f;
        }

        @Override
        public View getView() {
            return player;
        }

        @Override
        public void onComplete() {
            if (adPlayerListener != null) adPlayerListener.onAdVideoCompleted();
        }

        @Override
        public void onError(int what, int extra) {
            if (adPlayerListener != null) {
                String error = String.valueOf(extra);
                adPlayerListener.onAdVideoError(error);
            }
        }

        @Override
        public void onMetadata(List<MetadataItem> list) {
        }

        @Override
        public void playAdVideo(Uri uri, int i, int i1) {
            // Only the URI is used, and the two int arguments are ignored.
            player.play(uri);
        }

        @Override
        public void qualityChanged(int i) {
        }

        @Override
        public void setAdPlayerListener(AdPlayerListener adPlayerListener) {
            this.adPlayerListener = adPlayerListener;
        }

        @Override
        public void setVolume(float volume) {
            player.setVolume(volume);
            if (adPlayerListener != null) adPlayerListener.onVolumeChanged(volume);
        }

        @Override
        public void startBuffering() {
        }

        @Override
        public void stateChanged(MediaPlayer.PlayerState state) {
            // States other than these four are not passed on.
            switch (state) {
                case LOADED:
                    if (adPlayerListener != null) adPlayerListener.onAdVideoStarted();
                    break;
                case PLAYING:
                    if (adPlayerListener != null) adPlayerListener.onAdVideoResumed();
                    break;
                case PAUSED:
                    if (adPlayerListener != null) adPlayerListener.onAdVideoPaused();
                    break;
                case STOPPED:
                    if (adPlayerListener != null) adPlayerListener.onAdVideoStopped();
                    break;
            }
        }

        @Override
        public void stopAdVideo() {
            // Once the wrapper is destroyed, the player has already been stopped, so further stop
            // requests are ignored.
            if (destroyed) return;

            player.stop();
        }

        @Override
        public void videoSizeChanged(int i, int i1) {
        }
    }

    interface PresenterListener {
        void onComplete();

        void onPurchaseNoAds();
    }
}
