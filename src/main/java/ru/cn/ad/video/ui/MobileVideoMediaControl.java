/*
 * Shows the mobile ad overlay inflated from a layout: a skip button with a countdown, a
 * remaining-time attribution line, a click-through image and a remove-ads button set from
 * NoAdConfig. The owner sets the duration and an optional skip point, then calls setPosition on
 * every tick, and update() redraws from those values. Taps on the skip button, image and
 * remove-ads button reach the MediaControl.Listener as onSkipped, onClicked and onNoAdClicked.
 */
package ru.cn.ad.video.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.cn.api.appconfig.AppConfig;
import ru.cn.api.appconfig.replies.NoAdConfig;
import ru.onlain.tv.mobile.moe.R;

public class MobileVideoMediaControl implements MediaControl {
    private final DateFormat formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
    private final String skipFormat;
    private final String attributionFormat;

    private Button adSkipButton;
    private TextView adSkipWaitTime;
    private TextView adAttributionView;
    private Button adRemoveButton;

    private ImageView adLinkImage;

    private View adWrapper;
    private MediaControl.Listener listener;

    private long duration;
    private long position;

    private boolean skippable;
    private long skipPosition;

    private void click() {
        if (listener != null) listener.onClicked();
    }

    private void noAdClick() {
        if (listener != null) listener.onNoAdClicked();
    }

    private void skip() {
        if (listener != null) listener.onSkipped();
    }

    private void update() {
        if (skippable) {
            if (skipPosition > position) {
                // The subtraction is divided as a long, so the floor changes nothing, and the +1
                // rounds the wait up. With a skip point of 5000 and a position of 3200, 1800/1000
                // is 1, so 2 seconds are shown. At 4999 the countdown shows 1.
                long seconds = (long)Math.floor((skipPosition - position) / 1000 + 1);
                String str = String.format(skipFormat, seconds);

                adSkipWaitTime.setVisibility(View.VISIBLE);
                adSkipWaitTime.setText(str);
            } else {
                // When more than 5 seconds have passed since skipping became possible, the skip
                // controls are dimmed to half opacity, and that alpha is never restored.
                if ((position - skipPosition) > 5000) {
                    adSkipWaitTime.setAlpha(0.5f);
                    adSkipButton.setAlpha(0.5f);
                }

                // The visibility check makes the button swap happen only once, the first time the
                // skip point is reached.
                if (adSkipButton.getVisibility() != View.VISIBLE) {
                    adSkipButton.setVisibility(View.VISIBLE);
                    adSkipWaitTime.setVisibility(View.GONE);
                }
            }
        }

        // The remaining milliseconds are formatted with an mm:ss pattern that has no hour field.
        // For example, 30000 − 12500 = 17500 is shown as 00:17.
        String attrStr = String.format(attributionFormat, formatter.format(new Date(duration - position)));

        adAttributionView.setText(attrStr);
    }

    public MobileVideoMediaControl(Context context) {
        skipFormat = context.getString(R.string.string_7f0f0036);
        attributionFormat = context.getString(R.string.string_7f0f002e);
        adWrapper = LayoutInflater.from(context).inflate(R.layout.layout_7f0c00b4, null);

        adSkipButton = (Button)adWrapper.findViewById(R.id.id_7f090026);
        // The skip button stays hidden until update() finds the skip point reached.
        adSkipButton.setVisibility(View.GONE);
        adSkipWaitTime = (TextView)adWrapper.findViewById(R.id.id_7f090028);
        adAttributionView = (TextView) adWrapper.findViewById(R.id.id_7f090020);

        adSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skip();
            }
        });

        adLinkImage = (ImageView)adWrapper.findViewById(R.id.id_7f090021);
        // The link image stays invisible until setClickable(true) is called.
        adLinkImage.setVisibility(View.INVISIBLE);
        adLinkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click();
            }
        });

        adRemoveButton = (Button) adWrapper.findViewById(R.id.id_7f090025);
        NoAdConfig config = AppConfig.getNoAdConfig();
        // Without a NoAdConfig, the button's visibility and text stay as the layout defines them.
        if (config != null) {
            adRemoveButton.setVisibility(config.enabled? View.VISIBLE : View.GONE);

            if (Locale.getDefault().getLanguage().compareTo("ru") == 0) {
                adRemoveButton.setText(config.button_caption_ru);
            } else {
                adRemoveButton.setText(config.button_caption_en);
            }
        }
        // 0x80 is 128 of 255, so the button's background is drawn at about half opacity.
        adRemoveButton.getBackground().setAlpha(0x80);
        adRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noAdClick();
            }
        });
    }

    @Override
    public View getView() {
        return adWrapper;
    }

    @Override
    public void setClickable(boolean clickable) {
        adLinkImage.setVisibility(clickable ? View.VISIBLE : View.INVISIBLE);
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
        // There is no way to turn skipping off again, so one call makes the control skippable for
        // the rest of its life.
        skippable = true;
        skipPosition = position;
    }
}
