/*
 * Renders the settings cursor with one of three row layouts, picked by each row's item_type
 * column: 0 for group headers, 1 for clickable items and 2 for greyed-out items. ListView gets the
 * same value as the view type, so recycled views are reused only for rows with the same layout.
 * Only type 1 rows accept clicks. Each created view keeps a holder with its title TextView, and
 * binding fills just the title column.
 */
package ru.cn.tv.stb.settings;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import ru.onlain.tv.mobile.moe.R;

@SuppressWarnings("WeakerAccess")
public class SettingsAdapter extends CursorAdapter {
    private final int itemEnabledLayout;
    private final int itemDisableLayout;
    private final int groupLayout;

    public SettingsAdapter(Context context, Cursor c, int itemEnabled, int itemDisable, int group) {
        // Flags 0 registers no content observer, so the list changes only when a new cursor is
        // swapped in.
        super(context, c, 0);
        this.itemEnabledLayout = itemEnabled;
        this.itemDisableLayout = itemDisable;
        this.groupLayout = group;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // A layout without an R.id.title view leaves the holder's title null, so binding skips it.
        if (holder.title != null) {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            holder.title.setText(title);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Cursor item = (Cursor) getItem(position);
        // getItem moves the cursor to the position before reading. The value doubles as the
        // recycling view type, so it must stay between 0 and getViewTypeCount minus one.
        return item.getInt(item.getColumnIndex("item_type"));
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public boolean isEnabled(int position) {
        // item type 1 is a normal, clickable item
        return getItemViewType(position) == 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Makes ListView consult isEnabled for each row instead of treating every row as
        // clickable.
        return false;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        LayoutInflater li = LayoutInflater.from(context);
        int type = cursor.getInt(cursor.getColumnIndex("item_type"));

        View v = null;

        // item types: 0 - group header, 1 - enabled item, 2 - disabled item
        switch (type){
            case 1:
                v = li.inflate(itemEnabledLayout, viewGroup, false);
                break;

            case 2:
                v = li.inflate(itemDisableLayout, viewGroup, false);
                break;

            case 0:
                v = li.inflate(groupLayout, viewGroup, false);
                break;

            default:
                break;
        }

        if (v != null) {
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) v.findViewById(R.id.title);
            v.setTag(holder);
        }

        return v;
    }

    private final static class ViewHolder {
        public TextView title;
    }
}
