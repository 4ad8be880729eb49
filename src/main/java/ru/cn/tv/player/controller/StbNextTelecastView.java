/*
 * Card view that offers the next telecast and plays it by itself after an 8 s countdown, shown by
 * a progress bar animated from 0 to 100. show fills the card, arms a delayed AUTO_PLAY message
 * holding the telecast and starts the animation; hide removes the message and cancels the
 * animation; handleMessage hides the card and calls the listener. The listener's second argument
 * is false for the button and true for the countdown.
 */
package ru.cn.tv.player.controller;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ru.cn.api.tv.replies.Telecast;
import ru.cn.api.tv.replies.TelecastImage;
import ru.onlain.tv.mobile.moe.R;

/**
 * The set-top box's "next telecast" card, shown when a telecast ends: OK on its button plays the
 * next one, and it is played on its own once the countdown ends unless the card is hidden first.
 */
public class StbNextTelecastView extends FrameLayout implements Handler.Callback {
    private static final int AUTO_PLAY = 42;
    private static final int TIMEOUT_MS = 8000;

    public interface Listener {
        void playNextTelecast(long telecastId, boolean isDenied);
    }

    private final ImageView image;
    private final TextView title;
    private final ProgressBar countdown;
    private final Button play;
    /**
     * Uses the looper of the thread that builds the view, and routes its messages to
     * handleMessage.
     */
    private final Handler handler = new Handler(this);
    private Listener listener;
    private ObjectAnimator countdownAnimation;

    public StbNextTelecastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.stb_next_telecast, this);
        image = findViewById(R.id.stb_next_telecast_image);
        title = findViewById(R.id.stb_next_telecast_title);
        countdown = findViewById(R.id.stb_next_telecast_countdown);
        play = findViewById(R.id.stb_next_telecast_play);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show(final Telecast telecast) {
        // A null telecast leaves the card and any running countdown untouched.
        if (telecast == null)
            return;

        title.setText(telecast.title);
        TelecastImage telecastImage = telecast.getImage(TelecastImage.Profile.MAIN);
        // A missing MAIN image passes null, so only the placeholder is shown.
        Picasso.with(getContext())
                .load(telecastImage != null ? telecastImage.location : null)
                .placeholder(R.drawable.drawable_7f080329)
                .into(image);

        // The click handler captures this telecast and replaces the handler set by an earlier
        // show.
        play.setOnClickListener(v -> {
            hide();
            if (listener != null)
                listener.playNextTelecast(telecast.id, false);
        });

        // Removing earlier messages first means a repeated show restarts the 8 s wait, and only
        // the latest telecast can play by itself.
        handler.removeMessages(AUTO_PLAY);
        // The telecast travels in msg.obj, so handleMessage needs no field for it.
        handler.sendMessageDelayed(Message.obtain(handler, AUTO_PLAY, telecast), TIMEOUT_MS);
        countdownAnimation = ObjectAnimator.ofInt(countdown, "progress", 0, 100);
        countdownAnimation.setDuration(TIMEOUT_MS);
        countdownAnimation.setInterpolator(new LinearInterpolator());
        countdownAnimation.start();

        setVisibility(VISIBLE);
        // Focus goes to the button so one OK press plays the telecast.
        play.requestFocus();
    }

    public void hide() {
        handler.removeMessages(AUTO_PLAY);
        // Null until the first show.
        if (countdownAnimation != null)
            countdownAnimation.cancel();
        setVisibility(GONE);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Other message codes are left to the handler's own handling.
        if (msg.what != AUTO_PLAY)
            return false;

        // Hidden first, so the card and countdown are gone before the listener starts playback.
        hide();
        if (listener != null)
            listener.playNextTelecast(((Telecast) msg.obj).id, true);
        return true;
    }
}
