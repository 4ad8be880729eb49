/*
 * Shows the VOD rubrics of one type as swipeable pages with tabs. The type travels through the
 * fragment arguments from createVodRubricFragment to onViewCreated, which wires the views, asks
 * the view model to load rubrics and observes the result. setTabs then either shows an error
 * message or installs a new pager adapter built from the rubric list. The retry button reruns the
 * same load, and the listener set through setVodListListener is handed to each adapter as it is
 * created.
 */
package ru.cn.tv.mobile.vod;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import ru.cn.domain.statistics.AnalyticsManager;
import ru.cn.mvvm.view.ViewModels;
import ru.onlain.tv.mobile.moe.R;

public class VodRubricsFragment extends Fragment {

    private VodRubricsViewModel viewModel;
    private VodType vodType;

    private ProgressBar progressBar;
    private View errorView;
    private TextView errorMessageView;

    private ViewPager pager;
    private TabLayout tabs;
    /**
     * Read only when setTabs builds an adapter, so it must be set before rubrics arrive; setting
     * it later does not reach an adapter that is already installed.
     */
    VodFragment.VodListListener vodListListener;

    public static VodRubricsFragment createVodRubricFragment(VodType vodType) {
        VodRubricsFragment fragment = new VodRubricsFragment();

        Bundle args = new Bundle();
        // Stored under the key that onViewCreated reads back, so the fragment has to be created
        // through this factory to find its type.
        args.putSerializable("vod_type", vodType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_vod_pages, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        errorView = view.findViewById(R.id.error_view);
        errorMessageView = (TextView) view.findViewById(R.id.error_message);
        vodType = (VodType) getArguments().getSerializable("vod_type");

        ((Button) errorView.findViewById(R.id.error_button)).setOnClickListener(v -> {
            viewModel.load(vodType);
        });

        pager = (ViewPager) view.findViewById(R.id.pager);
        tabs = (TabLayout) view.findViewById(R.id.tabs);
        tabs.setupWithViewPager(pager);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Extends the pager's own tab listener so that super still switches the page, then reports
        // the selected tab's title to analytics.
        tabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                AnalyticsManager.movieRubricSelected(tab.getText().toString());
            }
        });

        viewModel = ViewModels.get(this, VodRubricsViewModel.class);

        // The progress bar stays visible until the first rubrics value reaches setTabs, which
        // hides it whatever the outcome.
        progressBar.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        viewModel.rubrics().observe(this, rubrics -> setTabs(rubrics));
        viewModel.load(vodType);
    }

    private void setTabs(List<VodRubric> rubrics) {
        progressBar.setVisibility(View.GONE);

        // A null list marks a failed load and an empty list means no rubrics; each case has its
        // own message, one text for MOVIES and another for every other type.
        if (rubrics == null) {
            errorMessageView.setText(vodType == VodType.MOVIES ? R.string.movie_error : R.string.tv_series_error);
            errorView.setVisibility(View.VISIBLE);
            return;
        }

        if (rubrics.isEmpty()) {
            errorMessageView.setText(vodType == VodType.MOVIES ? R.string.no_movie_in_category : R.string.no_tv_series_in_category);
            errorView.setVisibility(View.VISIBLE);
            return;
        }

        errorView.setVisibility(View.GONE);
        VodPagerAdapter adapter = new VodPagerAdapter(getChildFragmentManager(), rubrics, vodType);
        adapter.setVodListListener(vodListListener);
        pager.setAdapter(adapter);
        // The tab strip is hidden when the adapter reports one page or none, e.g. a count of 1
        // gives GONE and a count of 3 gives VISIBLE.
        tabs.setVisibility(adapter.getCount() <= 1 ? View.GONE : View.VISIBLE);
    }

    public void setVodListListener(VodFragment.VodListListener vodListListener) {
        this.vodListListener = vodListListener;
    }
}
