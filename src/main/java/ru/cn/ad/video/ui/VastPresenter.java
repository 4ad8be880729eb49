/*
 * play() builds the controls once, registers as a player listener and starts the media file. The
 * first PLAYING state calls start(), which sends the impression and start events, sets the
 * duration and skip position, and begins a 500 ms progress tick. Every end path goes through
 * finish(), which stops the player, releases the controls and the listener, then calls
 * adCompleted. The finished flag keeps later player callbacks from sending events twice.
 */
package ru.cn.ad.video.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import java.util.List;

import ru.cn.ad.video.RenderingSettings;
import ru.cn.player.SimplePlayer;
import ru.cn.utils.Utils;
import ru.dorvolio.ads_core.vast.SkipOffset;
import ru.dorvolio.ads_core.vast.Tracker;
import ru.dorvolio.player.base.MediaPlayer;
import ru.dorvolio.player.metadata.MetadataItem;

/**
 * Plays one VAST media file on the content's player under the ad controls, sends
 * the VAST progress events once each, and ends on completion, skip, click or error.
 */
public class VastPresenter implements Handler.Callback, MediaControl.Listener, SimplePlayer.Listener {
    private final SimplePlayer player;
    private final ViewGroup container;
    private final String videoUri;
    private final Tracker tracker;
    private final PresenterListener listener;
    private final Handler handler;

    private SkipOffset skipOffset;
    private String adClickUri;
    private MediaControl mediaControl;
    private boolean started;
    /**
     * Set by release() and never reset. It guards finish, start, and the completion and error
     * callbacks.
     */
    private boolean finished;
    /**
     * Counts the quartile events sent so far, from 0 to 3, so each one is sent only once.
     */
    private int quartiles;

    public VastPresenter(RenderingSettings settings, String videoUri, Tracker tracker, PresenterListener listener) {
        player = settings.player;
        // Without a container, the controls go into the player's parent, which must be a ViewGroup
        // for the cast to succeed.
        container = settings.container != null ? settings.container : (ViewGroup) player.getParent();
        this.videoUri = videoUri;
        this.tracker = tracker;
        this.listener = listener;
        handler = new Handler(this);
    }

    public void setSkipOffset(SkipOffset skipOffset) {
        this.skipOffset = skipOffset;
    }

    public void setAdClickUri(String adClickUri) {
        this.adClickUri = adClickUri;
    }

    public void play() {
        if (mediaControl == null) {
            Context context = player.getContext();
            mediaControl = Utils.isTV() ? new TVVideoMediaControl(context) : new MobileVideoMediaControl(context);
            // Clickability is fixed here, so setAdClickUri must be called before the first play().
            mediaControl.setClickable(adClickUri != null);
            mediaControl.setListener(this);
            container.addView(mediaControl.getView());
            player.addListener(this);
        }
        // Later play() calls only restart the media, without adding a second control view or
        // listener.
        player.play(Uri.parse(videoUri));
    }

    public void destroy() {
        // An ad still playing is stopped; after its end the player already belongs to the content.
        if (!finished) {
            player.stop();
        }
        release();
    }

    /**
     * Repeat calls find mediaControl null and only repeat the removal of ticks and the listener.
     */
    private void release() {
        finished = true;
        handler.removeMessages(1);
        player.removeListener(this);
        if (mediaControl != null) {
            container.removeView(mediaControl.getView());
            mediaControl = null;
        }
    }

    /**
     * The guard limits adCompleted to one call, however many end paths fire.
     */
    private void finish() {
        if (finished)
            return;
        player.stop();
        release();
        listener.adCompleted();
    }

    private void start() {
        started = true;
        tracker.trackImpression();
        tracker.trackEvent("start");

        long duration = player.getDuration();
        mediaControl.setDuration(duration);
        if (skipOffset != null) {
            // A time offset is in seconds and a percentage is of the duration. A value of 5 gives
            // 5000 ms, and a value of 25 with a 30000 ms duration gives 7500 ms.
            long skipMs = skipOffset.type == SkipOffset.SkipType.SkipTypeTime
                    ? (long) (skipOffset.value * 1000)
                    : (long) (duration * skipOffset.value / 100);
            mediaControl.setSkipPositionMs(skipMs);
        }
        listener.adStarted();
        // Starts the progress tick at once, and handleMessage then repeats it every 500 ms until
        // release removes it.
        handler.sendEmptyMessage(1);
    }

    private void updateProgress() {
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        // With no known duration no quartiles are sent, but the controls still get the position.
        if (duration > 0) {
            // Quartiles 1..3 are sent in turn as the position passes 25, 50 and 75 percent.
            String[] events = {"firstQuartile", "midpoint", "thirdQuartile"};
            // Multiplying by 4 in long arithmetic avoids int overflow. With duration 20000 and
            // position 10500, 42000 passes 20000 and 40000 but not 60000, so firstQuartile and
            // midpoint are sent and quartiles becomes 2.
            while (quartiles < 3 && position * 4L >= (quartiles + 1) * (long) duration) {
                tracker.trackEvent(events[quartiles++]);
            }
        }
        mediaControl.setPosition(position);
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what != 1)
            return false;
        updateProgress();
        handler.sendEmptyMessageDelayed(1, 500);
        return true;
    }

    @Override
    public void onClicked() {
        tracker.trackClick();
        if (adClickUri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adClickUri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                player.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Nothing opens the link; the ad still ends as clicked.
            }
        }
        // A click ends the ad whether or not a link was opened.
        finish();
    }

    @Override
    public void onNoAdClicked() {
        // This does not end the ad by itself.
        listener.adPurchaseNoAds();
    }

    @Override
    public void onSkipped() {
        tracker.trackEvent("skip");
        finish();
    }

    @Override
    public void stateChanged(MediaPlayer.PlayerState state) {
        // A second PLAYING state does not resend the impression or start events.
        if (state == MediaPlayer.PlayerState.PLAYING && !started && !finished) {
            start();
        }
    }

    @Override
    public void onComplete() {
        if (finished)
            return;
        // Sent only when the player reaches the end, not on skip or click.
        tracker.trackEvent("complete");
        finish();
    }

    @Override
    public void onError(int playerType, int code) {
        if (finished)
            return;
        // VAST 405: the media file was found but could not be played.
        tracker.trackError(405);
        finish();
    }

    @Override
    public void qualityChanged(int qualityCode) {
    }

    @Override
    public void videoSizeChanged(int w, int h) {
    }

    @Override
    public void onMetadata(List<MetadataItem> metadataItems) {
    }

    @Override
    public void startBuffering() {
    }

    @Override
    public void endBuffering() {
    }

    public interface PresenterListener {
        void adCompleted();

        void adPurchaseNoAds();

        void adStarted();
    }
}
