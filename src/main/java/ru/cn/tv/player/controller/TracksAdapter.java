/*
 * ArrayAdapter of track names that marks one row activated, so the row layout's activated-state
 * styling shows the track in use.
 */
package ru.cn.tv.player.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Track names for a list, the row of the track in use marked as activated. The row layout is a
 * TextView.
 */
public class TracksAdapter extends ArrayAdapter<String> {
    /**
     * -1 means no row is activated.
     */
    private int selectedPosition = -1;

    public TracksAdapter(Context context, int layoutRes, List<String> names) {
        super(context, layoutRes, names);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Redraws the list so both the old and the new row update their activated state.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Set on every bind because convertView may be a recycled row that was activated before.
        view.setActivated(position == selectedPosition);
        return view;
    }
}
