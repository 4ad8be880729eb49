/*
 * Adapts a RubricOptionsController to a ViewPager; the page count, the fragments and the tab
 * titles all come from it.
 */
package ru.cn.tv.mobile.collections;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/** The collection's pages as the controller gives them; none without a controller. */
class PagerAdapter extends FragmentStatePagerAdapter {
    private final RubricOptionsController controller;

    PagerAdapter(FragmentManager fm, RubricOptionsController controller) {
        super(fm);
        this.controller = controller;
    }

    @Override
    public Fragment getItem(int position) {
        return controller.page(position);
    }

    @Override
    public int getCount() {
        // With no controller the count is 0, so the pager never calls getItem or getPageTitle,
        // which use the controller without a check.
        return controller == null ? 0 : controller.rubricCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return controller.title(position);
    }
}
