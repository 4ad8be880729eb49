/*
 * Binds telecast rows from a TelecastItemCursor to a row layout chosen by the caller. newView
 * inflates the layout and caches its child views in a ViewHolder stored as the view tag; bindView
 * reads that holder and fills in title, channel and time, live progress, image, paid mark and view
 * count. The cursor must be a TelecastItemCursor, since bindView casts to it.
 */
package ru.cn.tv.mobile.telecasts;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.sql.Date;

import ru.cn.api.provider.cursor.TelecastItemCursor;
import ru.cn.utils.Utils;
import ru.onlain.tv.mobile.moe.R;

public class TelecastsAdapter extends SimpleCursorAdapter {
    /**
     * Empty column-to-view mappings, so SimpleCursorAdapter binds nothing itself and bindView does
     * all the work.
     */
    private static String[] from = new String[0];
    private static int[] to = new int[0];

    /**
     * Row layout used by newView; the superclass is given 0 because newView is overridden.
     */
    private int layout;

    private static class ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView description;
        public TextView viewsCount;
        public ProgressBar airProgress;
        public ImageView accessIndicator;
    }

    public TelecastsAdapter(Context context, int layout) {
        // Starts with no cursor; rows appear once a cursor is swapped in with changeCursor.
        super(context, 0, null, from, to, 0);
        this.layout = layout;
    }

    /**
     * Seconds from timestamp to now, clamped at 0 for start times in the future; e.g. now 1,000
     * and timestamp 400 gives 600.
     */
    private int calculateElapsed(long timestamp) {
        long now = (long) System.currentTimeMillis() / 1000;

        long elapsed = now - timestamp;

        if (elapsed < 0) {
            return 0;
        }

        return (int) elapsed;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        TelecastItemCursor item = (TelecastItemCursor) cursor;

        String title = item.getTitle();
        String channelTitle = item.getChannelTitle();
        int viewsCount = item.getViewsCount();
        long date = item.getTime();
        long duration = item.getDuration();

        holder.title.setText(title);

        // The item time is in seconds; java.sql.Date takes milliseconds.
        Date time = new Date(date * 1000);
        String dateString = Utils.format(Utils.getCalendar(time), "dd MMMM, HH:mm");

        // Shows the channel title followed by the formatted start time.
        String description = channelTitle + ", " + dateString;
        holder.description.setText(description);

        int elapsed = calculateElapsed(date);
        // Progress is shown only while the telecast is on air, e.g. started 600 s ago with
        // duration 1,800 gives a bar at 600 of 1,800. duration is compared with elapsed seconds,
        // so it is treated as seconds.
        if (elapsed > 0 && elapsed < duration) {
            holder.airProgress.setVisibility(View.VISIBLE);
            holder.airProgress.setMax((int) duration);
            holder.airProgress.setProgress(elapsed);
        } else {
            holder.airProgress.setVisibility(View.GONE);
        }

        String imageUrl = item.getImage();
        // The same default image serves as placeholder and error image, so a missing or failed
        // image URL still shows a picture.
        RequestCreator creator = Picasso.with(context).load(imageUrl);
        creator.fit();
        creator.centerCrop();
        creator.placeholder(R.drawable.telecast_default_image);
        creator.error(R.drawable.telecast_default_image);
        creator.into(holder.image);

        holder.accessIndicator.setVisibility(item.isPaid() ? View.VISIBLE : View.GONE);

        // A zero or negative count hides the label.
        if (viewsCount > 0) {
            String countString = context.getString(R.string.telcast_views_count, viewsCount);

            holder.viewsCount.setVisibility(View.VISIBLE);
            holder.viewsCount.setText(countString);
        } else {
            holder.viewsCount.setVisibility(View.GONE);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent; the holder is kept in the tag so bindView need not look up
        // views again.
        View v = inflater.inflate(layout, null, false);

        ViewHolder holder = new ViewHolder();
        holder.image = (ImageView) v.findViewById(R.id.image);
        holder.title = (TextView) v.findViewById(R.id.title);
        holder.description = (TextView) v.findViewById(R.id.description);
        holder.viewsCount = (TextView) v.findViewById(R.id.views_count);
        holder.airProgress = (ProgressBar) v.findViewById(R.id.air_progress);
        holder.accessIndicator = (ImageView) v.findViewById(R.id.access_indicator);

        v.setTag(holder);

        return v;
    }
}
