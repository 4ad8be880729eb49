/*
 * Builds a small card with a heading supplied by the caller plus one telecast's picture, title and
 * start time. Child views are bound in onFinishInflate, and configure refills them each time the
 * card is reused for a different telecast.
 */
package ru.cn.tv.player.controller;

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
import java.util.Date;

import ru.cn.api.tv.replies.Telecast;
import ru.cn.api.tv.replies.TelecastImage;
import ru.cn.utils.Utils;
import ru.onlain.tv.mobile.moe.R;

public class MediaTooltipView extends FrameLayout {
    private TextView wrapperTitle;
    private ImageView telecastImage;
    private TextView telecastTitle;
    private TextView telecastDateTime;

    /**
     * A view created in code is not finished by an inflater, so this constructor calls
     * onFinishInflate itself to bind the child views before configure is used.
     */
    public MediaTooltipView(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public MediaTooltipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaTooltipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.layout_7f0c009a, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The wrapper container is forced visible here, whatever visibility the layout gives it.
        View wrapper = findViewById(R.id.id_7f09019d);
        wrapper.setVisibility(View.VISIBLE);
        wrapperTitle = (TextView) findViewById(R.id.id_7f09019e);
        telecastImage = (ImageView) findViewById(R.id.id_7f09019b);
        telecastTitle = (TextView) findViewById(R.id.id_7f09019c);
        telecastDateTime = (TextView) findViewById(R.id.id_7f09019a);
    }

    public void configure(String title, Telecast telecast) {
        // With a null telecast the card keeps whatever it showed before, including its old
        // heading.
        if (telecast == null) {
            return;
        }
        wrapperTitle.setText(title);

        //configure image
        TelecastImage telecastImage = telecast.getImage(TelecastImage.Profile.IMAGE);
        // When the telecast has no image of this profile the URL is null; Picasso then starts no
        // request and shows only the placeholder.
        String imageUrl = telecastImage != null ? telecastImage.location : null;

        RequestCreator creator = Picasso.with(getContext()).load(imageUrl);
        creator.placeholder(R.drawable.drawable_7f080329);
        creator.fit();
        creator.into(this.telecastImage);

        this.telecastTitle.setText(telecast.title);

        // Seconds are converted to milliseconds; because the timestamp is long, the product is
        // computed in long.
        long timestamp = telecast.date.toSeconds();
        Calendar calendar = Utils.getCalendar(new Date(timestamp * 1000));
        String dateTime = Utils.format(calendar, "dd MMMM, HH:mm");
        this.telecastDateTime.setText(dateTime);
    }
}
