/*
 * Feeds a ViewPager with VodFragment pages built from a rubric list for one VodType, and passes
 * one shared list listener to every page it creates.
 */
package ru.cn.tv.mobile.vod;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/** One VodFragment page per rubric, titled with the rubric's title. */
public class VodPagerAdapter extends FragmentStatePagerAdapter {
    private final List<VodRubric> rubrics;
    private final VodType vodType;
    /**
     * Optional; only fragments created by later getItem calls receive it.
     */
    private VodFragment.VodListListener vodListListener;

    public VodPagerAdapter(FragmentManager fm, List<VodRubric> rubrics, VodType vodType) {
        super(fm);
        this.rubrics = rubrics;
        this.vodType = vodType;
    }

    public void setVodListListener(VodFragment.VodListListener vodListListener) {
        this.vodListListener = vodListListener;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager calls this only when it must create a page's fragment, so fragments restored
        // from saved state skip it and do not get the listener; the page gets the rubric id, and
        // its title is used only for the tab.
        VodFragment fragment = VodFragment.newInstance(rubrics.get(position).id, vodType);
        if (vodListListener != null) {
            fragment.setMoviesListListener(vodListListener);
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return rubrics.get(position).title;
    }

    @Override
    public int getCount() {
        return rubrics.size();
    }
}
