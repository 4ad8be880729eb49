/*
 * Renders channel rows from a ChannelCursor into list items. Each item shows a number, a title, a
 * masked logo, archive, access and favourite indicators, and the current telecast with a progress
 * bar. newView inflates the layout chosen by the theme and builds a holder with its own
 * CurrentTelecastLoader, whose callback writes the telecast title and progress back into that same
 * holder. bindView fills the holder for each row and points the loader at that row's channel. The
 * base adapter gets no column mappings, so all binding happens in this class.
 */
package ru.cn.tv.stb.channels;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import ru.cn.api.provider.cursor.ChannelCursor;
import ru.cn.tv.FavouriteStar;
import ru.cn.tv.mobile.channels.CurrentTelecastLoader;
import ru.cn.utils.MaskTransformation;
import ru.cn.utils.Utils;
import ru.onlain.tv.mobile.moe.R;

public final class ChannelsAdapter extends SimpleCursorAdapter {

    private final int layout;
    private final int maskResId;
    private final Drawable maskedPreloader;

    public ChannelsAdapter(Context context) {
        // The base gets no layout, columns or target ids, and the cursor starts null until
        // changeCursor supplies one. FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch the
        // cursor for content changes.
        super(context, 0, null, new String[0], new int[0], CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        // The layout and the mask come from theme attributes, so a theme can change how rows look
        // without changes to this class.
        layout = Utils.resolveResourse(context, R.attr.channel_item_layout);
        maskResId = Utils.resolveResourse(context, R.attr.channel_image_mask);
        // The placeholder is masked once here and shared by every row, rather than being masked
        // again on each bind.
        maskedPreloader = Utils.maskedDrawable(context, R.drawable.preloader, maskResId);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // This cast requires every cursor given to the adapter to be a ChannelCursor.
        ChannelCursor channelCursor = (ChannelCursor) cursor;
        ViewHolder holder = (ViewHolder) view.getTag();
        int fav = channelCursor.getFavourite();
        int channelNumber = channelCursor.getNumber();
        String title = channelCursor.getTitle();
        // Only a value of exactly 1 counts as true here. The favourite and intersections flags
        // below are compared with 1 in the same way.
        boolean recordable = channelCursor.getRecordable() == 1;
        int hasSchedule = channelCursor.getHasSchedule();
        long channelCnId = channelCursor.getChannelId();
        boolean denied = channelCursor.getIsDenied();
        int isIntersections = channelCursor.getIsIntersections();
        String imageUrl = channelCursor.getImage();

        holder.archiveIndicator.setVisibility(recordable ? View.VISIBLE : View.GONE);
        holder.accessIndicator.setVisibility(denied ? View.VISIBLE : View.GONE);

        // Favourite indicator logic:
        // Not visible in denied or intersections channels
        // Else visibility changes depend on favourite value in cursor
        if (holder.favouriteIndicator != null) {
            if (denied) {
                holder.favouriteIndicator.setVisibility(View.GONE);
            } else if (isIntersections == 1) {
                holder.favouriteIndicator.setVisibility(View.GONE);
            } else {
                holder.favouriteIndicator.setVisibility(View.VISIBLE);
                // The star receives the channel id together with the favourite state read from the
                // cursor.
                holder.favouriteIndicator.favourite(channelCnId, fav == 1);
            }
        }

        holder.title.setText(title);

        if (holder.number != null) {
            // For example, channel number 7 is shown as "7.".
            holder.number.setText(String.format("%1$s.", String.valueOf(channelNumber)));
        }

        // A channel with an image URL gets fit() and the masked placeholder while the image loads.
        // A channel without one gets the no_image drawable with the same mask, but with no
        // placeholder and no fit.
        if (imageUrl != null) {
            RequestCreator creator = Picasso.with(context).load(imageUrl);
            creator.fit();
            creator.placeholder(maskedPreloader);
            creator.transform(new MaskTransformation(context, maskResId));
            creator.into(holder.image);
        } else {
            RequestCreator creator = Picasso.with(context).load(R.drawable.no_image);
            creator.transform(new MaskTransformation(context, maskResId));
            creator.into(holder.image);
        }

        // The progress bar is reset to zero width first, so a reused view doesn't show the
        // previous channel's progress while the new telecast loads.
        setProgress(holder, 0, 0);

        // Only channels with a positive id and hasSchedule equal to 1 look up a telecast. For all
        // others the loader is reset and the text is cleared, so a reused row doesn't keep the
        // previous channel's title.
        if (channelCnId > 0 && hasSchedule == 1) {
            holder.telecastLoader.setChannelId(channelCnId);
        } else {
            holder.telecastLoader.reset();
            holder.currentTelecast.setText("");
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(layout, null, false);
        ViewHolder holder = new ViewHolder();
        holder.number = (TextView) view.findViewById(R.id.channel_number);
        holder.title = (TextView) view.findViewById(R.id.channel_title);
        holder.image = (ImageView) view.findViewById(R.id.channel_icon);
        holder.archiveIndicator = view.findViewById(R.id.archive_indicator);
        holder.favouriteIndicator = (FavouriteStar) view.findViewById(R.id.favourite_channel_icon);
        holder.accessIndicator = view.findViewById(R.id.access_indicator);
        holder.currentTelecast = (TextView) view.findViewById(R.id.current_telecast);
        holder.currentTelecastProgressWrapper = view.findViewById(R.id.progress_wrapper);
        holder.currentTelecastProgressIndicator = view.findViewById(R.id.progress_indicator);
        // Each holder owns one loader, and its callback closes over that holder, so results land
        // in the view the loader was made for. A null title is shown as an empty string.
        holder.telecastLoader = new CurrentTelecastLoader(context) {
            @Override
            protected void telecastTitle(String t, long start, long duration) {
                if (t == null) t = "";
                holder.currentTelecast.setText(t);
                setProgress(holder, start, duration);
            }
        };
        view.setTag(holder);
        return view;
    }

    private void setProgress(ViewHolder holder, long start, long duration) {
        int progress = 0;

        if (duration > 0) {
            long ts = System.currentTimeMillis() / 1000;
            // start and the current time are both in seconds. For example, start 1000, duration
            // 600 and now 1300 give (300 * 100) / 600 = 50. A duration of 0 or less leaves
            // progress at 0.
            progress = (int) ((ts - start) * 100 / duration);
        }

        // This cast requires the indicator's parent to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.currentTelecastProgressIndicator.getLayoutParams();
        // The width is progress percent of the wrapper's measured width, so 50 on a 400 px wrapper
        // gives 200 px. Before the wrapper has been measured its measured width is 0, so the
        // indicator stays at zero width.
        params.width = (holder.currentTelecastProgressWrapper.getMeasuredWidth() * progress) / 100;
        holder.currentTelecastProgressIndicator.setLayoutParams(params);
    }

    private static class ViewHolder {
        public TextView number;
        public TextView title;
        public ImageView image;
        public View archiveIndicator;
        public View accessIndicator;
        public FavouriteStar favouriteIndicator;
        public TextView currentTelecast;
        public CurrentTelecastLoader telecastLoader;
        public View currentTelecastProgressWrapper;
        public View currentTelecastProgressIndicator;
    }
}
