/*
 * Shows the TV ad overlay: a skip button and one text line. The line shows either the skip
 * countdown or, when the ad cannot be skipped, the remaining time. When the skip point is reached,
 * the button is shown and focused, and a dialog is registered with DialogsRemoteController under
 * "ad_skip", so dismissing it skips the ad. There is no click-through, so setClickable does
 * nothing.
 */
package ru.cn.ad.video.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import ru.cn.peersay.controllers.DialogsRemoteController;
import ru.onlain.tv.mobile.moe.R;

public class TVVideoMediaControl implements MediaControl {
    private final Context context;
    private final DateFormat formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
    private final String attributionFormat;

    private Button adSkipButton;
    private TextView adSkipText;
    private MediaControl.Listener listener;

    private View adWrapper;

    private long duration;
    private long position;

    private boolean skippable;
    private long skipPosition;

    private void skip() {
        if (listener != null) listener.onSkipped();
    }

    private void update() {
        String str;
        if (skippable) {
            if (skipPosition > position) {
                // This uses the same countdown arithmetic as the mobile control. With 1800 ms left
                // it shows 2 seconds.
                long seconds = (long) Math.floor((skipPosition - position) / 1000 + 1);
                str = String.format(context.getString(R.string.string_7f0f0036), seconds);
                // The button is hidden on every tick before the skip point.
                adSkipButton.setVisibility(View.GONE);
            } else {
                str = context.getString(R.string.string_7f0f0035);

                // The visibility check means that focus and the dialog registration happen only
                // once, on the first tick at or past the skip point.
                if (adSkipButton.getVisibility() != View.VISIBLE) {
                    adSkipButton.setVisibility(View.VISIBLE);
                    adSkipButton.requestFocus();

                    DialogsRemoteController.DismissListener dismissListener = new DialogsRemoteController.DismissListener() {
                        @Override
                        public void onDismissed(int i) {
                            skip();
                        }
                    };

                    DialogsRemoteController.sharedInstance().registerDialog(context, "ad_skip",
                            context.getString(R.string.string_7f0f0037), str,
                            Arrays.asList(context.getString(R.string.string_7f0f0034)),
                            dismissListener);
                }
            }
        } else {
            // The remaining time is shown only when the ad is not skippable; once a skip point is
            // set, this line shows skip text instead.
            str = String.format(attributionFormat, formatter.format(new Date(duration - position)));
        }

        adSkipText.setText(str);
    }

    public TVVideoMediaControl(Context context) {
        this.context = context;
        this.attributionFormat = context.getString(R.string.string_7f0f002e);
        adWrapper = LayoutInflater.from(context).inflate(R.layout.layout_7f0c0096, null);

        // The button's visibility is not set here, so it keeps the layout's value until the first
        // update().
        adSkipButton = (Button)adWrapper.findViewById(R.id.id_7f090026);
        adSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skip();
            }
        });

        adSkipText = (TextView)adWrapper.findViewById(R.id.id_7f090027);
    }

    @Override
    public View getView() {
        return adWrapper;
    }

    @Override
    public void setClickable(boolean clickable) {
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void setListener(MediaControl.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setPosition(long position) {
        this.position = position;
        update();
    }

    @Override
    public void setSkipPositionMs(long position) {
        skippable = true;
        skipPosition = position;
    }
}
