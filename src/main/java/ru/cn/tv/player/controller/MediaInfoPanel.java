/*
 * Shows the current channel's name and logo, and the current telecast's start time and title, with
 * an indicator that is visible only while that telecast is running now. Callers push data in
 * through setChannel and setTelecast. The panel keeps no data of its own beyond references to its
 * child views, which the three-argument constructor binds once after inflating the layout.
 */
package ru.cn.tv.player.controller;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Calendar;

import ru.cn.api.tv.replies.Telecast;
import ru.cn.utils.MaskTransformation;
import ru.cn.utils.Utils;
import ru.onlain.tv.mobile.moe.R;

public class MediaInfoPanel extends FrameLayout {
    private TextView channelTitleView;
    private TextView telecastTitleView;
    private ImageView channelImageView;
    private View onAirIndicator;

    public MediaInfoPanel(Context context) {
        this(context, null);
    }

    public MediaInfoPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaInfoPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The layout is inflated with this view as its parent, so its children attach directly and
        // the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_7f0c0097, this);
        channelTitleView = (TextView) findViewById(R.id.id_7f09007b);
        telecastTitleView = (TextView) findViewById(R.id.id_7f0900ab);
        channelImageView = (ImageView) findViewById(R.id.id_7f090078);
        onAirIndicator = findViewById(R.id.id_7f0901b3);
    }

    @TargetApi(21)
    public MediaInfoPanel(Context context, AttributeSet attrs, int defStyle, int deStyleRes) {
        super(context, attrs, defStyle, deStyleRes);
    }

    /**
     * A null imageUrl shows a fixed fallback drawable and starts no load. Otherwise the logo loads
     * asynchronously, scaled to fit the view and masked, with a placeholder shown until it
     * arrives.
     */
    public void setChannel(String title, String imageUrl) {
        channelTitleView.setText(title);
        if (imageUrl != null) {

            // The mask drawable is resolved from a theme attribute, so it follows the current
            // theme.
            int maskId = Utils.resolveResourse(getContext(), R.attr.attr_7f0401fc);

            RequestCreator requestCreator = Picasso.with(getContext())
                    .load(imageUrl);
            requestCreator.fit();
            requestCreator.transform(new MaskTransformation(getContext(), maskId));
            requestCreator.placeholder(R.drawable.drawable_7f08009a);
            requestCreator.into(channelImageView);
        } else {
            channelImageView.setImageResource(R.drawable.drawable_7f080099);
        }
    }

    public void setTelecast(Telecast telecast) {
        if (telecast != null) {
            Calendar start = telecast.date.toCalendar();

            // The format ends with a space, which separates the time from the title appended next.
            String title = Utils.format(start, "dd MMMM, HH:mm ");

            title += telecast.title;

            Calendar end = Utils.getCalendar();
            // Duration is counted in seconds; multiplying by 1000L keeps the sum in long
            // milliseconds. Example: a start of 20:00 with a duration of 3600 gives an end of
            // 21:00.
            end.setTimeInMillis(start.getTimeInMillis() + telecast.duration * 1000L);
            long current = System.currentTimeMillis();

            // Both bounds are strict, so at exactly the start or end millisecond the indicator is
            // hidden. At 20:30 in the example above it is visible.
            boolean isAir = current > start.getTimeInMillis() && current < end.getTimeInMillis();
            onAirIndicator.setVisibility(isAir ? View.VISIBLE : View.GONE);

            this.telecastTitleView.setText(title);
            this.telecastTitleView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the title's space in the layout; the on-air indicator keeps whatever
            // visibility it last had.
            this.telecastTitleView.setVisibility(INVISIBLE);
        }
    }
}
