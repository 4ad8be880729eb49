/*
 * Shows the telecasts of one rubric in a child list fragment and keeps a chosen telecast checked
 * in it. setRubricId stores the id, and the id goes to a view model once the fragment is added.
 * When the view model reports rubric info, rubricInfoLoaded creates the child list for that
 * rubric's content URI and applies the stored listener and checked telecast. The setters may run
 * before the list exists, so their values are kept in fields and applied again on each load.
 */
package ru.cn.tv.mobile.rubric;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.cn.api.catalogue.replies.Rubric;
import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.mvvm.view.ViewModels;
import ru.cn.tv.mobile.telecasts.TelecastsListFragment;
import ru.onlain.tv.mobile.moe.R;

public class RubricFragment extends Fragment {

    /**
     * Null until the first rubric info arrives, or until onViewCreated restores it from saved
     * state.
     */
    protected TelecastsListFragment list;
    protected TelecastsListFragment.OnTelecastSelectedListener listener;

    private RubricViewModel viewModel;
    private long rubricId;
    /**
     * The value -1 means no telecast should be checked.
     */
    private long currentTelecastId;

    /**
     * Both setRubricId and onViewCreated call this, so whichever runs last starts the load. It
     * does nothing if the id is 0 or less or the fragment is not yet added.
     */
    private void init() {
        if (isAdded() && rubricId > 0) {
            viewModel.setRubric(rubricId);
        }
    }

    /**
     * Only a changed id is stored. It goes to the list at once if the list exists; otherwise
     * rubricInfoLoaded applies it later. Passing -1 records no selection and leaves the list
     * untouched.
     */
    public void checkTelecast(long checkingTelecastId) {
        if (currentTelecastId != checkingTelecastId) {
            currentTelecastId = checkingTelecastId;
            if (currentTelecastId != -1 && list != null) {
                list.checkItem(currentTelecastId);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = ViewModels.get(this, RubricViewModel.class);
        viewModel.rubric().observe(this, this::rubricInfoLoaded);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_7f0c00c9, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the child list here lets onViewCreated get it back, so rubricInfoLoaded does not
        // build a second list.
        if (list != null) {
            getChildFragmentManager().putFragment(outState, "list", list);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();

        if (savedInstanceState != null) {
            list = (TelecastsListFragment) getChildFragmentManager().getFragment(savedInstanceState, "list");
        }
    }

    protected void rubricInfoLoaded(Rubric rubricInfo) {
        if (rubricInfo == null) {
            return;
        }

        Uri contentUri = TvContentProviderContract.rubricItemsUri(rubricInfo.id, null);
        // The list is built only once; later loads just refresh its listener and checked item.
        if (list == null) {
            list = TelecastsListFragment.newInstance(contentUri);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.list_container, list);
            ft.commit();
        }

        list.setOnSelectedListener(listener);
        if (currentTelecastId != -1) {
            list.checkItem(currentTelecastId);
        }
    }

    /**
     * Returns this so calls can be chained with setRubricId. A listener set before the list exists
     * is attached in rubricInfoLoaded.
     */
    public RubricFragment setListener(TelecastsListFragment.OnTelecastSelectedListener listener) {
        this.listener = listener;
        if (list != null) {
            list.setOnSelectedListener(this.listener);
        }

        return this;
    }

    public RubricFragment setRubricId(long rubricId) {
        this.rubricId = rubricId;
        init();

        return this;
    }
}
