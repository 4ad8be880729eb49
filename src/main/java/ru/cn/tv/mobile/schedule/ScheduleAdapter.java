/*
 * Binds schedule rows from a ScheduleItemCursor to a time label, a title and an on-air marker,
 * with colours taken from three theme attributes. The mapping arrays given to SimpleCursorAdapter
 * are empty, so no column is bound automatically. newView inflates a row and caches its views in a
 * ViewHolder, and bindView fills them from the cursor's current row. For colour, on air wins over
 * having records, and having records wins over the plain colour.
 */
package ru.cn.tv.mobile.schedule;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Calendar;

import ru.cn.api.provider.cursor.ScheduleItemCursor;
import ru.cn.utils.Utils;
import ru.onlain.tv.mobile.moe.R;

public class ScheduleAdapter extends SimpleCursorAdapter {
    /**
     * These arrays are empty so the base class binds nothing itself; all binding happens in
     * bindView.
     */
    private static String[] from = {};
    private static int[] to = {};

    private int layout;
    private ColorStateList textColor;
    private ColorStateList textColorOnAir;
    private ColorStateList textColorWithRecord;

    public ScheduleAdapter(Context context, Cursor cursor) {
        super(context, 0, cursor, from, to, 0);

        // Colours are read by their index in this array: 0 is plain, 1 is on air and 2 is with
        // records. recycle must come after the reads so the TypedArray goes back to the framework.
        TypedArray a = context.obtainStyledAttributes(new int[]{
                R.attr.schedule_text_color,
                R.attr.schedule_text_color_on_air,
                R.attr.schedule_text_color_with_record});

        textColor = a.getColorStateList(0);
        textColorOnAir = a.getColorStateList(1);
        textColorWithRecord = a.getColorStateList(2);

        a.recycle();

        layout = R.layout.layout_7f0c00c4;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(layout, null, false);

        // Caching the views in the row's tag lets bindView skip findViewById for every recycled
        // row.
        ViewHolder holder = new ViewHolder();
        holder.time = (TextView) v.findViewById(R.id.schedule_item_time);
        holder.title = (TextView) v.findViewById(R.id.schedule_item_title);
        holder.onAirIndicator = v.findViewById(R.id.schedule_item_on_air);

        v.setTag(holder);

        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // The adapter's cursor must be a ScheduleItemCursor, or this cast throws
        // ClassCastException.
        ScheduleItemCursor tvContentItemCursor = (ScheduleItemCursor) cursor;

        long timestamp = tvContentItemCursor.getTime();
        long now = System.currentTimeMillis();

        // This is only the base colour; the on-air branch below overrides it.
        ColorStateList currentTextColor = tvContentItemCursor.hasRecords() ? textColorWithRecord : textColor;

        holder.time.setTextColor(currentTextColor);
        holder.title.setTextColor(currentTextColor);

        if (tvContentItemCursor.isOnTime(now)) {
            holder.onAirIndicator.setVisibility(View.VISIBLE);
            holder.time.setTextColor(textColorOnAir);
            holder.title.setTextColor(textColorOnAir);

            holder.time.setTypeface(Typeface.DEFAULT_BOLD);
            holder.title.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.time.setTypeface(Typeface.DEFAULT);
            holder.title.setTypeface(Typeface.DEFAULT);
            holder.onAirIndicator.setVisibility(View.GONE);
        }

        Calendar cal = Calendar.getInstance();
        // The cursor time is in seconds and Calendar needs milliseconds. For example, 3,600
        // becomes 3,600,000 ms, which is then formatted as 24-hour hours and minutes.
        cal.setTimeInMillis(timestamp * 1000);
        String timeText = Utils.format(cal, "HH:mm");
        SpannableString time = new SpannableString(timeText);

        holder.time.setText(time);
        holder.title.setText(tvContentItemCursor.getTitle());
    }

    private static class ViewHolder {
        public TextView time;
        public TextView title;
        public View onAirIndicator;
    }
}
