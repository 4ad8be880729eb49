/*
 * Shows a rubric as a tabbed pager. The rubric id is set before creation or restored from saved
 * state, then passed to a CollectionViewModel, whose rubric stream rebuilds the pager each time it
 * emits. Tabs stay hidden until then and appear only when the rubric yields more than one entry.
 */
package ru.cn.tv.mobile.collections;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.cn.api.catalogue.replies.Rubric;
import ru.cn.mvvm.view.ViewModels;
import ru.cn.tv.mobile.telecasts.TelecastsListFragment;
import ru.onlain.tv.mobile.moe.R;

public class CollectionFragment extends Fragment {

    private CollectionViewModel viewModel;

    private long rubricId;
    private TelecastsListFragment.OnTelecastSelectedListener listener;

    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    private TabLayout tabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The current field value is the default if the key is absent.
            rubricId = savedInstanceState.getLong("rubricId", rubricId);
        }

        viewModel = ViewModels.get(this, CollectionViewModel.class);
        // The id reaches the view model only here, so setRubricId must be called before onCreate
        // to take effect.
        viewModel.setRubricId(rubricId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("rubricId", rubricId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_7f0c00cb, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        pager = view.findViewById(R.id.id_7f0901b7);
        // An empty adapter with no controller is used until the rubric arrives.
        pagerAdapter = new PagerAdapter(getChildFragmentManager(), null);
        pager.setAdapter(pagerAdapter);

        tabs = view.findViewById(R.id.id_7f09026f);
        tabs.setupWithViewPager(pager);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabs.setVisibility(View.GONE); // wait for initialization

        // Observed with the view as owner, so each new view receives the latest rubric.
        viewModel.rubric().observe(getViewLifecycleOwner(), r -> setRubric(r));
    }

    public void setListener(TelecastsListFragment.OnTelecastSelectedListener listener) {
        this.listener = listener;
    }

    public void setRubricId(long rubricId) {
        this.rubricId = rubricId;
    }

    private void setRubric(Rubric rubric) {

        // The controller takes the listener at construction, so setListener must run before the
        // rubric emits.
        RubricOptionsController optionsController = new RubricOptionsController(listener);
        optionsController.setRubric(rubric);

        // A fresh adapter is built for each rubric, and setupWithViewPager is called again so the
        // tabs follow the new adapter's pages.
        pagerAdapter = new PagerAdapter(getChildFragmentManager(), optionsController);
        pager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(pager);
        tabs.setVisibility(optionsController.rubricCount() > 1 ? View.VISIBLE : View.GONE);
    }
}
