/*
 * Keeps a reference to the page the ViewPager last made primary, so callers can reach the visible
 * fragment; it stays null until the pager first calls setPrimaryItem.
 */
package ru.cn.tv.mobile.calendar;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

/** A state pager adapter that tells which page is the current one. */
public abstract class FragmentStatePagerAdapterEx extends FragmentStatePagerAdapter {
    private Fragment primaryFragment;

    public FragmentStatePagerAdapterEx(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The cast holds because FragmentStatePagerAdapter's instantiateItem hands back the
        // Fragment itself as the page object.
        primaryFragment = (Fragment) object;
    }

    public Fragment getPrimaryFragment() {
        return primaryFragment;
    }
}
