/*
 * Lists one channel's schedule for a single day, loads it through a view model and keeps a
 * telecast highlighted. newInstance packs the channel and day into arguments, and onCreate
 * rebuilds them as a Calendar set to midnight. updateData clears the list and asks the view model
 * for the schedule, which arrives in setSchedule. setSchedule binds the rows, selects a telecast
 * and posts a delayed handler message 0, timed to the end of the on-air telecast, which calls
 * updateData again. Loading happens only while the fragment is visible to the user, and
 * onDestroyView drops the pending message.
 */
package ru.cn.tv.mobile.schedule;

import android.app.Activity;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Calendar;
import java.util.Date;

import ru.cn.api.provider.cursor.ScheduleItemCursor;
import ru.cn.mvvm.view.ViewModels;
import ru.cn.utils.DateUtils;
import ru.cn.utils.Utils;
import ru.cn.view.CustomListFragment;
import ru.onlain.tv.mobile.moe.R;

public class ScheduleFragment extends CustomListFragment implements Handler.Callback {

    private ScheduleAdapter adapter;

    private View progressBar;
    private View noSchedule;
    private View goToAirButton;

    private long currentChannelId = 0;
    private long currentTelecastId = 0;
    /**
     * Last telecast found on air. The reload delay is computed only when this changes.
     */
    private long onAirTelecastId = 0;
    /**
     * Set to midnight of the shown day in onCreate. It stays null without arguments, which blocks
     * updateData.
     */
    private Calendar currentDate = null;

    /**
     * Delivers message 0 to handleMessage, which reloads the schedule.
     */
    private Handler mHandler;
    private ScheduleViewModel viewModel;

    /**
     * Stores the day as epoch milliseconds plus the zone's raw offset; onCreate rebuilds a
     * Calendar from both.
     */
    public static ScheduleFragment newInstance(long channelId, Calendar currentDate) {
        ScheduleFragment fragment = new ScheduleFragment();
        Bundle args = new Bundle();
        args.putLong("channelId", channelId);
        args.putLong("timestampMs", currentDate.getTimeInMillis());
        args.putInt("timezoneOffset", currentDate.getTimeZone().getRawOffset());

        fragment.setArguments(args);

        return fragment;
    }

    private void setSchedule(Cursor cursor) {
        progressBar.setVisibility(View.GONE);

        // Missing or empty data shows the empty view. The button that plays the live channel
        // appears only when the shown day is today.
        if (cursor == null || cursor.getCount() == 0) {
            noSchedule.setVisibility(View.VISIBLE);
            boolean isCurrentDate = DateUtils.isToday(currentDate);
            goToAirButton.setVisibility(isCurrentDate ? View.VISIBLE : View.GONE);
        } else {
            // A non-empty cursor must be a CursorWrapper around a ScheduleItemCursor. The adapter
            // receives the unwrapped cursor.
            CursorWrapper cursorWrapper = (CursorWrapper) cursor;
            ScheduleItemCursor scheduleItemCursor = (ScheduleItemCursor) cursorWrapper.getWrappedCursor();
            long now = System.currentTimeMillis();
            // One-minute fallback delay, used when the on-air telecast is the one already seen.
            long timeToReset = 60000;

            // Only the first on-air row schedules a reload. If no row is on air, no message is
            // posted.
            for (scheduleItemCursor.moveToFirst(); !scheduleItemCursor.isAfterLast(); scheduleItemCursor.moveToNext()) {
                if (scheduleItemCursor.isOnTime(now)) {
                    long telecastId = scheduleItemCursor.getTelecastId();

                    if (onAirTelecastId != telecastId) {
                        onAirTelecastId = telecastId;
                        long startTime = scheduleItemCursor.getTime();
                        long duration = scheduleItemCursor.getDuration();
                        long endTime = startTime + duration;
                        Calendar endCalendar = Utils.getCalendar(new Date(endTime * 1000));
                        // Start and duration are in seconds. Example: start 7,200 s and duration
                        // 3,600 s end at 10,800 s, which is 10,800,000 ms. If now is 10,000,000
                        // ms, the delay is 800,000 + 10,000 = 810,000 ms, so the reload comes 10 s
                        // after the telecast ends.
                        timeToReset = endCalendar.getTimeInMillis() - System.currentTimeMillis() + 10000;
                    }

                    // Any earlier pending reload is replaced, so only one is ever queued.
                    if (mHandler.hasMessages(0)) {
                        mHandler.removeMessages(0);
                    }

                    mHandler.sendEmptyMessageDelayed(0, timeToReset);

                    break;
                }
            }

            noSchedule.setVisibility(View.GONE);
            adapter.changeCursor(scheduleItemCursor);
            // Applies the remembered telecast to the new rows.
            setCurrentTelecast(currentTelecastId);
        }
    }

    private void updateData() {
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        // These guards cover calls made before setup is finished, such as setUserVisibleHint
        // running before onCreate or onViewCreated.
        if ((adapter != null) && (currentDate != null) && (currentChannelId > 0) && (viewModel != null)) {
            // changeCursor closes the previous cursor, so old rows are not shown while the new
            // schedule loads.
            adapter.changeCursor(null);

            if (getListView() == null || getListView().getAdapter() == null) {
                return;
            }

            progressBar.setVisibility(View.VISIBLE);
            // The result comes back through the observer registered in onCreate, which calls
            // setSchedule.
            viewModel.setChannel(currentChannelId, 0, currentDate);
        }
    }

    @Override
    protected int getItemHeight() {
        return 48;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A message that fires after the fragment is detached is ignored.
        if (!isAdded()) {
            return false;
        }

        switch (msg.what) {
            case 0:
                updateData();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler(this);
        viewModel = ViewModels.get(this, ScheduleViewModel.class);
        viewModel.schedule().observe(this, cursor -> setSchedule(cursor));

        Bundle args = getArguments();
        if (args != null) {
            currentChannelId = args.getLong("channelId");

            long timestampMs = args.getLong("timestampMs");
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTimeInMillis(timestampMs);
            int timezoneOffset = args.getInt("timezoneOffset");
            // Applies the stored offset to the calendar's zone, then truncates the time to
            // midnight so currentDate stands for the whole day.
            selectedDate.getTimeZone().setRawOffset(timezoneOffset);
            selectedDate.set(Calendar.HOUR_OF_DAY, 0);
            selectedDate.set(Calendar.MINUTE, 0);
            selectedDate.set(Calendar.SECOND, 0);
            selectedDate.set(Calendar.MILLISECOND, 0);
            currentDate = selectedDate;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_7f0c00c3, null);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the pending reload so it cannot fire after the view is gone.
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The tapped row is unchecked here; what plays is left to the view model.
        getListView().setItemChecked(position, false);

        // For a cursor adapter, getItem returns the cursor moved to that position, so item reads
        // the tapped row.
        ScheduleItemCursor item = (ScheduleItemCursor) adapter.getItem(position);
        long telecastId = item.getTelecastId();

        viewModel.playTelecast(telecastId, item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.schedule_progress);
        noSchedule = view.findViewById(R.id.no_schedule);
        goToAirButton = view.findViewById(R.id.go_to_air);

        if (goToAirButton != null) {
            goToAirButton.setOnClickListener(v -> viewModel.playChannel(currentChannelId));
        }

        // The adapter starts empty; rows arrive later through setSchedule.
        adapter = new ScheduleAdapter(getActivity(), null);
        setListAdapter(adapter);

        // Loads now only if the fragment is already visible; otherwise setUserVisibleHint(true)
        // starts the load later.
        if (getUserVisibleHint()) {
            updateData();
        }
    }

    /**
     * Rows are scanned in order. The first row whose telecast id matches is selected and checked,
     * and the scan stops. With no match, the last on-air row seen is selected but not checked;
     * with neither, nothing changes. The id is stored even when there are no rows yet, so
     * setSchedule can apply it later.
     */
    public void setCurrentTelecast(long telecastId) {
        this.currentTelecastId = telecastId;

        if (adapter != null && adapter.getCount() > 0) {
            ScheduleItemCursor cursor = (ScheduleItemCursor) adapter.getCursor();

            // A closed cursor cannot be read, so selection is skipped.
            if (cursor.isClosed()) {
                return;
            }

            int itemIndex = -1;
            int onAirIndex = -1;
            long now = System.currentTimeMillis();

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                itemIndex = cursor.getPosition();

                if (cursor.isOnTime(now)) {
                    onAirIndex = itemIndex;
                }

                if (this.currentTelecastId == cursor.getTelecastId()) {
                    selectPosition(itemIndex);
                    getListView().setItemChecked(itemIndex, true);

                    return;
                }
            }

            if (onAirIndex != -1) {
                selectPosition(onAirIndex);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The schedule is fetched again each time the fragment becomes visible; becoming hidden
        // does nothing.
        if (isVisibleToUser) {
            updateData();
        }
    }
}
