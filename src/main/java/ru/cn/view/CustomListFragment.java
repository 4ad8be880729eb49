package ru.cn.view;

import android.support.v4.app.ListFragment;
import android.widget.ListView;

/** A list whose selected row is scrolled to the middle of the list; rows are of one height. */
public abstract class CustomListFragment extends ListFragment {

    protected abstract int getItemHeight();

    protected void selectPosition(int position) {
        ListView list = getListView();
        list.setItemChecked(position, true);
        list.setSelectionFromTop(position, Math.max(0, (list.getHeight() - getItemHeight()) / 2));
    }
}
