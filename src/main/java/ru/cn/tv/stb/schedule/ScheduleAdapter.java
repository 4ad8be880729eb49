/*
 * Binds rows of a ScheduleItemCursor to the stb_schedule_item layout. The cursor arrives from
 * ScheduleFragment through changeCursor and starts as null. newView and bindView both get the
 * cursor already moved to the row.
 */
package ru.cn.tv.stb.schedule;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.cn.api.provider.cursor.ScheduleItemCursor;
import ru.onlain.tv.mobile.moe.R;

/** Schedule rows: start time and title; the on-air row and denied rows are marked. */
class ScheduleAdapter extends CursorAdapter {

    ScheduleAdapter(Context context, Cursor cursor) {
        // Flags 0: the adapter neither requeries nor registers a content observer, so new data
        // arrives only as a new cursor.
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.stb_schedule_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ScheduleItemCursor item = (ScheduleItemCursor) cursor;

        TextView time = view.findViewById(R.id.schedule_time);
        // getTime() is in seconds, hence the factor 1000: 3600 becomes 3 600 000 ms, formatted in
        // the device's default zone.
        time.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(item.getTime() * 1000)));
        ((TextView) view.findViewById(R.id.schedule_title)).setText(item.getTitle());

        // INVISIBLE keeps the on-air marker's space in the row, while a hidden denied marker
        // collapses with GONE.
        view.findViewById(R.id.schedule_on_air).setVisibility(item.isOnTime() ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.schedule_denied).setVisibility(item.isDenied() ? View.VISIBLE : View.GONE);
    }
}
