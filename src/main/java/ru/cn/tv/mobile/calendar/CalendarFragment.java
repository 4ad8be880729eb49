/*
 * Shows a channel's schedule as swipeable day pages under date tabs. newInstance packs the channel
 * id and the target day into the arguments, and onViewCreated links the tabs to the pager and
 * subscribes to the calendar view model's dates. Each dates cursor rebuilds the day list and a
 * fresh DaysAdapter, which builds one ScheduleFragment per day and seeds it with
 * currentTelecastId. setCurrentTelecast keeps that value and also passes it to the page the pager
 * holds as primary.
 */
package ru.cn.tv.mobile.calendar;

import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.mvvm.view.ViewModels;
import ru.cn.tv.mobile.schedule.ScheduleFragment;
import ru.cn.tv.stb.calendar.CalendarViewModel;
import ru.cn.utils.Utils;
import ru.onlain.tv.mobile.moe.R;

/**
 * A channel's schedule by day: a tab per date the channel has a schedule for, each page that day's
 * ScheduleFragment. It opens on the given day (the last one when the channel has no such date), and
 * the shown day marks the playing telecast.
 */
public class CalendarFragment extends Fragment {
    private long channelId;
    private long currentTelecastId;
    private ViewPager pager;
    private DaysAdapter adapter;

    /**
     * onViewCreated and setDates read "channelId" and "date" back from these arguments, so the
     * fragment needs them to work.
     */
    public static CalendarFragment newInstance(long channelId, Calendar date) {
        CalendarFragment fragment = new CalendarFragment();
        Bundle args = new Bundle();
        args.putLong("channelId", channelId);
        args.putSerializable("date", date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mobile_fragment_calendar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        channelId = getArguments().getLong("channelId");
        pager = view.findViewById(R.id.calendar_pager);
        ((TabLayout) view.findViewById(R.id.calendar_tabs)).setupWithViewPager(pager);

        // Each dates value the view model publishes goes to setDates, which rebuilds the pages;
        // the channel id is handed over only after the observer is in place.
        CalendarViewModel viewModel = ViewModels.get(this, CalendarViewModel.class);
        viewModel.dates().observe(this, this::setDates);
        viewModel.setChannelId(channelId);
    }

    /**
     * Turns each date row into a Calendar and remembers the index of the row that falls on the
     * wanted day. For rows for 3, 4 and 5 March with 4 March wanted, page becomes 1. With 9 March
     * wanted no row matches, page stays -1 and the pager opens on the last day, index 2. A null or
     * empty cursor leaves the list empty.
     */
    private void setDates(Cursor dates) {
        List<Calendar> days = new ArrayList<>();
        Calendar wanted = (Calendar) getArguments().getSerializable("date");
        int page = -1;
        for (boolean row = dates != null && dates.moveToFirst(); row; row = dates.moveToNext()) {
            Calendar day = Utils.getCalendar(
                    dates.getInt(dates.getColumnIndex(TvContentProviderContract.ChannelDateColumn.year.toString())),
                    dates.getInt(dates.getColumnIndex(TvContentProviderContract.ChannelDateColumn.month.toString())),
                    dates.getInt(dates.getColumnIndex(TvContentProviderContract.ChannelDateColumn.day.toString())),
                    dates.getInt(dates.getColumnIndex(TvContentProviderContract.ChannelDateColumn.timezone.toString())));
            // Only the year and day-of-year fields are compared, so the time of day in either
            // Calendar does not matter.
            if (day.get(Calendar.YEAR) == wanted.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == wanted.get(Calendar.DAY_OF_YEAR)) {
                page = days.size();
            }
            days.add(day);
        }
        // A new adapter replaces the old one on every dates value, so the primary fragment that
        // setCurrentTelecast looks up always belongs to the newest adapter.
        adapter = new DaysAdapter(getChildFragmentManager(), days);
        pager.setAdapter(adapter);
        // Passing false turns off the scroll animation, so the pager jumps straight to the chosen
        // day.
        pager.setCurrentItem(page >= 0 ? page : days.size() - 1, false);
    }

    /** The telecast marked on the shown day, and on each day shown after. */
    public void setCurrentTelecast(long telecastId) {
        // Stored first so that pages built later by getItem get the same telecast; before the
        // first dates value adapter is null and only this field changes.
        currentTelecastId = telecastId;
        if (adapter != null && adapter.getPrimaryFragment() instanceof ScheduleFragment) {
            ((ScheduleFragment) adapter.getPrimaryFragment()).setCurrentTelecast(telecastId);
        }
    }

    private class DaysAdapter extends FragmentStatePagerAdapterEx {
        private final List<Calendar> days;

        DaysAdapter(FragmentManager fm, List<Calendar> days) {
            super(fm);
            this.days = days;
        }

        @Override
        public Fragment getItem(int position) {
            ScheduleFragment day = ScheduleFragment.newInstance(channelId, days.get(position));
            day.setCurrentTelecast(currentTelecastId);
            return day;
        }

        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return DateFormat.format("EEE, d MMM", days.get(position));
        }
    }
}
