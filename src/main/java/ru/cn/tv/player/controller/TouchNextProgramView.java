/*
 * Shows an "up next" card for a recommended telecast with its title and image, plus a progress bar
 * that fills over eight seconds. If nothing is tapped, a delayed handler message with what = 42
 * makes handleMessage select the telecast automatically. Tapping watch selects it at once, and
 * tapping close dismisses the card. Both taps cancel the pending message, notify the EventListener
 * and hide the view. Each outcome is reported to AnalyticsManager as close, watch or watch_auto.
 */
package ru.cn.tv.player.controller;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import ru.cn.api.tv.replies.Telecast;
import ru.cn.api.tv.replies.TelecastImage;
import ru.cn.domain.statistics.AnalyticsManager;
import ru.onlain.tv.mobile.moe.R;

public class TouchNextProgramView extends FrameLayout implements Handler.Callback {
    private static final String LOG_TAG = TouchNextProgramView.class.getSimpleName();

    private ImageView image;
    private TextView telecastTitle;
    private ProgressBar progressBar;
    private ImageButton playNextRecommendation;
    /**
     * Every listener call is null-checked, so the card works without one, but auto-selection then
     * does nothing.
     */
    private EventListener eventListener;
    /**
     * Handler built with this view as callback, so delayed messages come back to handleMessage on
     * the thread that constructed the view.
     */
    private Handler handler;

    public interface EventListener {
        void onClose();

        void onSelectMedia(long mediaId, boolean autoSelect);
    }

    public TouchNextProgramView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchNextProgramView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_7f0c00c2, this);

        image = (ImageView) findViewById(R.id.id_7f090117);
        telecastTitle = (TextView) findViewById(R.id.id_7f09028b);

        TextView btnClose = (TextView) findViewById(R.id.id_7f090088);
        progressBar = (ProgressBar) findViewById(R.id.id_7f090083);
        playNextRecommendation = (ImageButton) findViewById(R.id.id_7f0901d8);

        handler = new Handler(this);

        btnClose.setOnClickListener(view -> {
            Log.d(LOG_TAG, "onClick: closeButton");
            AnalyticsManager.recommend_next("close");
            if (handler != null) {
                // Removing message 42 stops the countdown so closing cannot be followed by an
                // automatic selection.
                handler.removeMessages(42);
            }
            if (eventListener != null) {
                eventListener.onClose();
            }
            hide();
        });
    }

    private void hide() {
        setVisibility(GONE);
    }

    public void setListener(EventListener listener) {
        eventListener = listener;
    }

    /**
     * A null telecast leaves the card unchanged.
     */
    public void show(final Telecast telecast) {
        if (telecast == null) return;

        telecastTitle.setText(telecast.title);
        showImage(telecast);

        // The watch listener is rebuilt on each show so it captures the telecast currently
        // displayed.
        playNextRecommendation.setOnClickListener(view -> {
            Log.d(LOG_TAG, "onClick: watch");
            AnalyticsManager.recommend_next("watch");
            if (handler != null) {
                handler.removeMessages(42);
            }
            if (eventListener != null) {
                eventListener.onSelectMedia(telecast.id, false);
            }
            hide();
        });

        // Clearing any earlier countdown first keeps at most one pending auto-selection, for the
        // newest telecast.
        handler.removeMessages(42);
        startTimer(8000, telecast.id);
        // Bar animation and timer share the 8000 ms value, so the bar reaches 100 just as
        // auto-selection fires.
        startNextRecommendationAnimation(8000);
        setVisibility(VISIBLE);
    }

    private void showImage(final Telecast telecast) {
        TelecastImage telecastImage = telecast.getImage(TelecastImage.Profile.MAIN);
        // Without a MAIN-profile image the location is null, and the card relies on the
        // placeholder drawable.
        String location = telecastImage != null ? telecastImage.location : null;

        RequestCreator picassoImageRequest = Picasso.with(getContext()).load(location);
        picassoImageRequest.fit();
        picassoImageRequest.placeholder(R.drawable.drawable_7f080329);
        picassoImageRequest.into(image);
    }

    private void startNextRecommendationAnimation(long timeout) {
        // Animates the progress property linearly from 0 to 100; with an 8000 ms timeout the bar
        // reads 50 after 4 seconds.
        ObjectAnimator progressBarAnimation = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
        progressBarAnimation.setDuration(timeout);
        progressBarAnimation.setInterpolator(new LinearInterpolator());
        progressBarAnimation.start();
    }

    // Schedules automatic selection of the telecast after the delay
    private void startTimer(long msDelay, long telecastId) {
        // Message.obtain binds the message to this handler with what = 42, the code that close,
        // watch and show remove.
        Message message = Message.obtain(handler, 42);
        Bundle bundle = new Bundle();
        bundle.putLong("telecastId", telecastId);
        message.setData(bundle);
        handler.sendMessageDelayed(message, msDelay);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Other message codes return false so the Handler falls back to its own handling.
        if (msg.what != 42) {
            return false;
        }
        if (eventListener == null) {
            return true;
        }

        // -1 marks a message without telecast data, which is ignored rather than selected.
        long telecastId = msg.peekData().getLong("telecastId", -1L);
        if (telecastId != -1L) {
            // autoSelect is true here, unlike the watch button, so the receiver can tell a timeout
            // from a tap.
            eventListener.onSelectMedia(telecastId, true);
            AnalyticsManager.recommend_next("watch_auto");
        }

        return true;
    }
}
