/*
 * List fragment that shows a channel's available dates through CalendarAdapter and checks one
 * chosen date. setChannelId passes a changed id to CalendarViewModel, whose dates LiveData feeds
 * setDates. setDates swaps in the new cursor and reapplies the date last passed to selectDate, so
 * a date chosen before the data arrives still gets checked.
 */
package ru.cn.tv.stb.calendar;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Calendar;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.mvvm.view.ViewModels;
import ru.cn.utils.Utils;
import ru.cn.view.CustomListFragment;
import ru.onlain.tv.mobile.moe.R;

public final class CalendarFragment extends CustomListFragment {
    private CalendarAdapter adapter;

    private Calendar selectedDate;
    private CalendarViewModel viewModel;

    private long currentChannelId;

    private void setDates(Cursor cursor) {
        // changeCursor also closes the previous cursor.
        adapter.changeCursor(cursor);

        cursor.moveToFirst();
        if (selectedDate != null)
            selectDate(selectedDate);
    }

    public Calendar getDate(int position) {
        Cursor cursor = (Cursor) adapter.getItem(position);
        // Builds the calendar from the row's year, month and day only; unlike CalendarAdapter, it
        // does not pass the timezone column.
        return Utils.getCalendar(
                cursor.getInt(cursor.getColumnIndex(TvContentProviderContract.ChannelDateColumn.year.toString())),
                cursor.getInt(cursor.getColumnIndex(TvContentProviderContract.ChannelDateColumn.month.toString())),
                cursor.getInt(cursor.getColumnIndex(TvContentProviderContract.ChannelDateColumn.day.toString()))
        );
    }

    @Override
    protected int getItemHeight() {
        return 64;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new CalendarAdapter(getActivity(), null, Utils.resolveResourse(getActivity(), R.attr.attr_7f04007b));

        viewModel = ViewModels.get(this, CalendarViewModel.class);
        viewModel.dates().observe(this, this::setDates);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_7f0c0086, null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A tap unchecks the tapped row, so only selectDate ever leaves a row checked.
        getListView().setItemChecked(position, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(adapter);
    }

    public void selectDate(Calendar date) {
        // Stored even when there are no rows yet, so setDates can apply it later.
        selectedDate = date;
        if (adapter.getCount() > 0) {
            Cursor cursor = adapter.getCursor();
            cursor.moveToFirst();
            int year_index = cursor.getColumnIndex("year");
            int month_index = cursor.getColumnIndex("month");
            int day_index = cursor.getColumnIndex("day");

            while (!cursor.isAfterLast()) {

                int year = cursor.getInt(year_index);
                // The cursor's month is compared with Calendar.MONTH, which counts from zero, so 1
                // is subtracted. For example, a stored 3 becomes 2, which equals Calendar.MARCH.
                int month = cursor.getInt(month_index) - 1;
                int day = cursor.getInt(day_index);

                int y = selectedDate.get(Calendar.YEAR);
                int m = selectedDate.get(Calendar.MONTH);
                int d = selectedDate.get(Calendar.DAY_OF_MONTH);

                // Only the first matching row is checked and selected. If no row matches, nothing
                // changes and the cursor ends after the last row.
                if ((y == year) && (m == month) && (d == day)) {
                    getListView().setItemChecked(cursor.getPosition(), true);
                    selectPosition(cursor.getPosition());
                    break;
                }
                cursor.moveToNext();
            }
        }
    }

    public void setChannelId(long channelId) {
        // The same id again triggers no reload. Because the field starts at 0, an id of 0 never
        // triggers a load.
        if (currentChannelId != channelId) {
            currentChannelId = channelId;
            viewModel.setChannelId(channelId);
        }
    }
}
