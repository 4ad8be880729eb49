/*
 * Shows the schedule for the channel and day given by setChannelId and setDate. Once both are
 * known, load asks ScheduleViewModel, whose LiveData hands a cursor to setSchedule, which swaps it
 * into the adapter. A focus request or current telecast given before rows exist is stored and
 * applied when setSchedule runs. Rows are selected through selectPosition, which centres them.
 */
package ru.cn.tv.stb.schedule;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Calendar;

import ru.cn.api.provider.cursor.ScheduleItemCursor;
import ru.cn.mvvm.view.ViewModels;
import ru.cn.view.CustomListFragment;
import ru.onlain.tv.mobile.moe.R;

/**
 * One channel's schedule for one day on the set-top box. A click on the telecast on air asks for
 * the live channel; any other row is handed over with its cursor.
 */
public class ScheduleFragment extends CustomListFragment {

    public interface ScheduleItemClickListener {
        void onOnAirClicked(long cnId);

        void onScheduleItemClicked(long tcId, ScheduleItemCursor cursor);
    }

    /**
     * Marks that no focus request is stored; 2 lies outside the -1, 0 and 1 that requestFocus
     * accepts.
     */
    private static final int FOCUS_NONE = 2;

    private ScheduleAdapter adapter;
    private ScheduleViewModel viewModel;
    private ScheduleItemClickListener listener;

    private View progressBar;
    private View noSchedule;

    private long channelId;
    private long territoryId;
    private Calendar date;
    private long currentTelecastId;
    /**
     * Focus asked for while the list was empty; setSchedule replays it once rows arrive.
     */
    private int pendingFocus = FOCUS_NONE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ScheduleAdapter(getActivity(), null);

        viewModel = ViewModels.get(this, ScheduleViewModel.class);
        viewModel.schedule().observe(this, this::setSchedule);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stb_schedule, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.schedule_progress);
        noSchedule = view.findViewById(R.id.no_schedule);
        setListAdapter(adapter);
    }

    @Override
    protected int getItemHeight() {
        // Row height in dp, which selectPosition uses to centre the selected row.
        return 48;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (listener == null)
            return;

        // getItem moves the adapter's cursor to this position and returns it, so the item read
        // here and handed to the listener is the clicked row.
        ScheduleItemCursor item = (ScheduleItemCursor) adapter.getItem(position);
        if (item.isOnTime()) {
            listener.onOnAirClicked(item.getChannelId());
        } else {
            listener.onScheduleItemClicked(item.getTelecastId(), item);
        }
    }

    public void setListener(ScheduleItemClickListener listener) {
        this.listener = listener;
    }

    public void setChannelId(long cnId, long territoryId) {
        this.channelId = cnId;
        this.territoryId = territoryId;
        load();
    }

    public void setDate(Calendar date) {
        this.date = date;
        load();
    }

    /** Checks the telecast's row; without one, the row on air is selected. */
    public void setCurrentTelecast(long telecastId) {
        currentTelecastId = telecastId;
        if (adapter.getCount() == 0)
            return;

        int onAir = -1;
        Cursor cursor = adapter.getCursor();
        // The on-air row seen during the walk is remembered, and the first row whose telecast id
        // matches ends the walk at once.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            ScheduleItemCursor item = (ScheduleItemCursor) cursor;
            if (item.getTelecastId() == telecastId) {
                getListView().setItemChecked(cursor.getPosition(), true);
                selectPosition(cursor.getPosition());
                return;
            }
            if (item.isOnTime())
                onAir = cursor.getPosition();
        }

        // With neither row found, the selection stays where it was.
        if (onAir >= 0)
            selectPosition(onAir);
    }

    /** Focuses the list at its end (-1), at the current telecast (0) or at its top (1). */
    public void requestFocus(int where) {
        if (adapter.getCount() == 0) {
            // Nothing to select yet; setSchedule calls requestFocus again with this value.
            pendingFocus = where;
            return;
        }

        pendingFocus = FOCUS_NONE;
        if (where < 0) {
            selectPosition(adapter.getCount() - 1);
        } else if (where > 0) {
            selectPosition(0);
        } else {
            setCurrentTelecast(currentTelecastId);
        }
        getListView().requestFocus();
    }

    private void load() {
        // A channel id of 0 or less, or no date, means the pair is incomplete, so whichever setter
        // runs second starts the load.
        if (channelId <= 0 || date == null)
            return;

        progressBar.setVisibility(View.VISIBLE);
        noSchedule.setVisibility(View.GONE);
        viewModel.setChannel(channelId, territoryId, date);
    }

    private void setSchedule(Cursor cursor) {
        progressBar.setVisibility(View.GONE);

        // One wrapper level is removed, so the adapter holds the inner cursor that bindView and
        // the click handler cast to ScheduleItemCursor. A null schedule, sent when a read fails,
        // leaves the adapter empty and shows the no-schedule view.
        Cursor items = cursor instanceof CursorWrapper ? ((CursorWrapper) cursor).getWrappedCursor() : cursor;
        adapter.changeCursor(items);
        noSchedule.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

        if (adapter.getCount() == 0)
            return;

        // A stored focus request takes precedence over reselecting the current telecast, and
        // requestFocus clears it.
        if (pendingFocus != FOCUS_NONE) {
            requestFocus(pendingFocus);
        } else {
            setCurrentTelecast(currentTelecastId);
        }
    }
}
