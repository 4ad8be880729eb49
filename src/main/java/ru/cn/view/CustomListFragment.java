/*
 * selectNext and selectPrev check the bounds and defer to selectPosition, which converts
 * getItemHeight to pixels to compute the centring offset.
 */
package ru.cn.view;

import android.support.v4.app.ListFragment;
import android.widget.ListView;

/**
 * A list moved through by the remote: selectNext and selectPrev step the selection and answer false
 * at the ends; the selected row is kept in the middle of the list.
 */
public abstract class CustomListFragment extends ListFragment {

    /** A row's height in dp. */
    protected abstract int getItemHeight();

    public boolean selectNext() {
        ListView list = getListView();
        // With nothing selected the position is -1, so a first step down selects row 0, while
        // selectPrev reaches -2 and returns false.
        int position = list.getSelectedItemPosition() + 1;
        if (position >= list.getCount())
            return false;

        selectPosition(position);
        return true;
    }

    public boolean selectPrev() {
        ListView list = getListView();
        int position = list.getSelectedItemPosition() - 1;
        if (position < 0)
            return false;

        selectPosition(position);
        return true;
    }

    public void selectPosition(int position) {
        ListView list = getListView();
        int itemHeight = (int) (getItemHeight() * getResources().getDisplayMetrics().density);
        // The offset is half the leftover height: a 480 px list with 72 px rows puts the row 204
        // px from the top, and a shorter list gives 0.
        list.setSelectionFromTop(position, Math.max(0, (list.getHeight() - itemHeight) / 2));
    }
}
