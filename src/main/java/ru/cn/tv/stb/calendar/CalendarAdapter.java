/*
 * Binds a cursor of channel dates (year, month, day and timezone columns) into rows that show a
 * weekday and a date. On TV it uses long weekday names and "dd MMMM". In kids mode it swaps the
 * weekday for a fixed string when the date is today or one or two days ahead or behind. Elsewhere
 * it uses short names and "dd MM", and colors weekend rows differently. Colors and kids mode are
 * fixed when the adapter is built.
 */
package ru.cn.tv.stb.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.domain.KidsObject;
import ru.cn.utils.DateUtils;
import ru.cn.utils.Utils;
import ru.onlain.tv.mobile.moe.R;

public class CalendarAdapter extends SimpleCursorAdapter {
    private int layout;
    private boolean isKidsMode = false;

    /**
     * from and to are empty, so SimpleCursorAdapter binds no columns by itself; bindView fills
     * every field.
     */
    private static String[] from = new String[]{};

    private static int[] to = new int[]{};
    private final int textColor;
    private final int textColorWeekend;

    public CalendarAdapter(Context context, Cursor cursor, int layout) {
        // FLAG_REGISTER_CONTENT_OBSERVER lets the adapter react when the cursor's content changes.
        super(context, layout, cursor, from, to, FLAG_REGISTER_CONTENT_OBSERVER);

        this.layout = layout;
        Resources resources = context.getResources();

        if (Utils.isTV()) {

            // Kids mode is read only on TV; elsewhere it stays false.
            isKidsMode = KidsObject.isKidsMode(context);
            textColor = resources.getColor(R.color.color_7f06004d);
            textColorWeekend = resources.getColor(R.color.color_7f06004f);
        } else {
            textColor = resources.getColor(R.color.color_7f06004c);
            textColorWeekend = resources.getColor(R.color.color_7f06004e);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layout, null, false);

        ViewHolder holder = new ViewHolder();
        holder.day_of_week = (TextView) view.findViewById(R.id.id_7f0900b1);
        holder.date = (TextView) view.findViewById(R.id.id_7f0900af);

        // The date view is forced visible except in kids mode, where it keeps the visibility the
        // layout gives it.
        if (!isKidsMode)
            holder.date.setVisibility(View.VISIBLE);

        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        String day_of_week;
        String date;
        Calendar calendar = Utils.getCalendar(
                cursor.getInt(cursor.getColumnIndex(TvContentProviderContract.ChannelDateColumn.year.toString())),
                cursor.getInt(cursor.getColumnIndex(TvContentProviderContract.ChannelDateColumn.month.toString())),
                cursor.getInt(cursor.getColumnIndex(TvContentProviderContract.ChannelDateColumn.day.toString())),
                cursor.getInt(cursor.getColumnIndex(TvContentProviderContract.ChannelDateColumn.timezone.toString()))
        );
        if (Utils.isTV()) {
            day_of_week = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
            // The first matching branch wins, in this order: today, then offsets 1, 2, -1 and -2
            // days. If none matches, the long weekday name stays.
            if ( isKidsMode ) {
                if (DateUtils.isToday(calendar))
                    day_of_week = context.getString(R.string.string_7f0f01ef);
                else if (DateUtils.isWithinDaysFuture(calendar, 1))
                    day_of_week = context.getString(R.string.string_7f0f01f0);
                else if (DateUtils.isWithinDaysFuture(calendar, 2))
                    day_of_week = context.getString(R.string.string_7f0f003a);
                else if (DateUtils.isWithinDaysFuture(calendar, -1))
                    day_of_week = context.getString(R.string.string_7f0f0224);
                else if (DateUtils.isWithinDaysFuture(calendar, -2))
                    day_of_week = context.getString(R.string.string_7f0f0040);
            }
            date = Utils.format(calendar, "dd MMMM");
        } else {
            day_of_week = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            date = Utils.format(calendar, "dd MM");
        }

        //make first letter big
        day_of_week = day_of_week.substring(0, 1).toUpperCase() + day_of_week.substring(1);
        date = date.substring(0, 1).toUpperCase() + date.substring(1);

        holder.day_of_week.setText(day_of_week);
        holder.date.setText(date);

        // Weekend coloring applies only off TV; on TV the text colors come from the layout.
        if (!Utils.isTV()){
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
                holder.day_of_week.setTextColor(textColorWeekend);
                holder.date.setTextColor(textColorWeekend);
            } else {
                holder.day_of_week.setTextColor(textColor);
                holder.date.setTextColor(textColor);
            }
        }
    }

    /**
     * Caches the two text views in newView, so bindView can reuse them from the row's tag instead
     * of looking them up on every bind.
     */
    class ViewHolder {
        TextView day_of_week;
        TextView date;
    }
}
