/*
 * Binds telecast rows from a cursor into item views of a layout chosen by the caller. Each bind
 * unwraps the cursor into a TelecastItemCursor and fills the title, optional channel name, image,
 * view count, start date, on-air label and paid badge. Views the layout may lack are null-checked.
 * The kids-mode flag, fixed at construction, switches image loading to a masked shape.
 */
package ru.cn.tv.stb.collections;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Calendar;

import ru.cn.api.provider.cursor.TelecastItemCursor;
import ru.cn.utils.MaskTransformation;
import ru.cn.utils.Utils;
import ru.cn.view.CursorRecyclerViewAdapter;
import ru.onlain.tv.mobile.moe.R;

public class CollectionTelecastAdapter extends CursorRecyclerViewAdapter<CollectionTelecastAdapter.TelecastViewHolder> {
    /**
     * Layout resource inflated for every item; it must contain telecast_title,
     * views_count_container, views_count and paid_indicator, which bind uses without null checks.
     */
    private int layout;
    private boolean kidsMode = false;

    public CollectionTelecastAdapter(int layout, boolean kidsMode) {
        // No cursor yet; rows appear once the caller swaps one in.
        super(null);

        setHasStableIds(true);
        this.layout = layout;
        this.kidsMode = kidsMode;
    }

    @Override
    public TelecastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View convertView = inflater.inflate(this.layout, parent, false);
        return new TelecastViewHolder(convertView);
    }

    /**
     * Seconds elapsed since a start time given in epoch seconds, clamped to 0 so a future start
     * yields 0 rather than a negative value; e.g. now 10000 and start 9400 gives 600.
     */
    private int calculateElapsed(long time) {
        long diff = System.currentTimeMillis() / 1000 - time;

        if (diff < 0) {
            diff = 0;
        }

        return (int) diff;
    }

    @Override
    public void onBindViewHolder(TelecastViewHolder holder, Cursor cursor) {
        // The base class hands over a CursorWrapper; its wrapped cursor must be a
        // TelecastItemCursor or this cast throws.
        TelecastItemCursor telecastItemCursor = (TelecastItemCursor) ((CursorWrapper) cursor).getWrappedCursor();
        Context context = holder.itemView.getContext();
        String logo = telecastItemCursor.getChannelTitle();

        if (holder.channelTitle != null) {
            holder.channelTitle.setText(logo);
        }

        String preference = telecastItemCursor.getTitle();
        holder.telecastTitle.setText(preference);

        String image = telecastItemCursor.getImage();

        if (holder.telecastImage != null) {

            // Cleared first so a recycled holder does not keep the previous row's picture while
            // the new one loads, or when this row has no image.
            holder.telecastImage.setImageDrawable(null);

            if (image != null && image.length() > 0) {
                if (kidsMode) {
                    RequestCreator creator = Picasso.with(context).load(image);
                    // In kids mode the picture is masked with the rounded small-logo drawable
                    // before it is shown.
                    creator.transform(new MaskTransformation(context, R.drawable.small_logo_rounded_4xs));
                    creator.into(holder.telecastImage);
                } else
                    Picasso.with(context).load(image).into(holder.telecastImage);

            }
        }

        int viewsCount = telecastItemCursor.getViewsCount();

        // The views container is shown for rows with views and hidden otherwise, so a recycled
        // holder does not keep it for a row with zero views.
        if (viewsCount > 0) {
            String viewsCountStr = String.valueOf(viewsCount);
            holder.viewsCountContainer.setVisibility(ImageView.VISIBLE);
            holder.viewsCountText.setText(viewsCountStr);
        } else {
            holder.viewsCountContainer.setVisibility(View.GONE);
        }

        long startTime = telecastItemCursor.getTime();

        long duration = telecastItemCursor.getDuration();

        if (holder.telecastDate != null) {

            Calendar calendar = Calendar.getInstance();
            // Start time is in seconds, so it is scaled to milliseconds for Calendar.
            calendar.setTimeInMillis(startTime * 1000);

            String startStr = Utils.format(calendar, "dd MMMM, HH:mm");
            holder.telecastDate.setText(startStr);

        }

        // The label shows while elapsed seconds are below the duration: a start 600 s ago with
        // duration 1800 is on air, while 1800 or more elapsed is not. A start still in the future
        // clamps to 0 and counts as on air whenever the duration is positive.
        int calculateElapsed = calculateElapsed(startTime);

        if (holder.airTelecastText != null)
            if (calculateElapsed < duration) {
                holder.airTelecastText.setVisibility(TextView.VISIBLE);
            } else {
                holder.airTelecastText.setVisibility(TextView.GONE);
            }

        boolean paid = telecastItemCursor.isPaid();
        // Set both ways so a recycled holder does not keep the badge from an earlier row.
        holder.paidIndicator.setVisibility(paid ? View.VISIBLE : View.GONE);
    }

    /**
     * Caches the item's subviews; any id absent from the inflated layout leaves its field null.
     */
    static final class TelecastViewHolder extends RecyclerView.ViewHolder {
        ImageView telecastImage;
        TextView airTelecastText;
        View viewsCountContainer;
        TextView viewsCountText;
        TextView telecastTitle;
        ImageView paidIndicator;
        TextView telecastDate;
        TextView channelTitle;

        TelecastViewHolder(View itemView) {
            super(itemView);

            itemView.findViewById(R.id.collection_telecast);
            this.telecastImage = (ImageView) itemView.findViewById(R.id.telecast_image);
            this.airTelecastText = (TextView) itemView.findViewById(R.id.air_text);
            this.viewsCountContainer = itemView.findViewById(R.id.views_count_container);
            this.viewsCountText = (TextView) itemView.findViewById(R.id.views_count);
            this.telecastTitle = (TextView) itemView.findViewById(R.id.telecast_title);
            this.channelTitle = (TextView) itemView.findViewById(R.id.channel_title);
            this.telecastDate = (TextView) itemView.findViewById(R.id.telecast_date);
            this.paidIndicator = (ImageView) itemView.findViewById(R.id.paid_indicator);
        }
    }
}
