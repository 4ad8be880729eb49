/*
 * Lists the child rubrics of one rubric, chosen by the id in the fragment arguments, from
 * NewsViewModel's cursor LiveData through a NewsRubricAdapter. onCreate reads the id, subscribes
 * and asks the view model to load. onViewCreated builds the adapter, wires the retry button and
 * row clicks, and binds any cursor already loaded. A row click is forwarded to the listener set
 * through setListener, or ignored when none is set.
 */
package ru.cn.tv.mobile.stories;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import ru.cn.api.catalogue.replies.Rubric;
import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.mvvm.view.ViewModels;
import ru.onlain.tv.mobile.moe.R;

public class NewsFragment extends ListFragment {
    private long rubricId;
    private NewsViewModel viewModel;
    private NewsRubricAdapter adapter;
    private NewsFragmentListener listener;

    /**
     * The id travels in the arguments bundle, so it survives fragment recreation; onCreate reads
     * it back under the same "rubric" key.
     */
    public static NewsFragment newInstance(long rubricId) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putLong("rubric", rubricId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * CursorAdapter.changeCursor swaps in the new cursor and closes the previous one.
     */
    private void setNews(Cursor news) {
        adapter.changeCursor(news);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rubricId = getArguments().getLong("rubric");

        viewModel = ViewModels.get(this, NewsViewModel.class);
        // The observer is registered before the id is set, so the result of that first load
        // reaches setNews.
        viewModel.news().observe(this, this::setNews);
        viewModel.setRubricId(rubricId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new NewsRubricAdapter(getActivity(), null, R.layout.stories_list_item);
        setListAdapter(adapter);

        Button tryAgain = view.findViewById(R.id.news_try_again);
        // Retry re-sends the same rubric id, which asks the view model to load again.
        tryAgain.setOnClickListener(view1 -> viewModel.setRubricId(rubricId));

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unchecks the tapped row so the list keeps no selection highlight.
                getListView().setItemChecked(position, false);

                if (listener != null) {
                    // CursorAdapter.getItem returns the cursor moved to this position, so the
                    // Helper calls read the tapped row.
                    Cursor rubric = (Cursor) adapter.getItem(position);
                    long rubricId = TvContentProviderContract.Helper.getRubricId(rubric);
                    Rubric.UiHintType uiHint = TvContentProviderContract.Helper.getRubricUiHint(rubric);
                    String title = TvContentProviderContract.Helper.getRubricTitle(rubric);
                    listener.rubricClicked(rubricId, uiHint, title);
                }
            }
        });

        // Binds the latest loaded value right away, because it may have been delivered before this
        // view and its adapter existed.
        setNews(viewModel.news().getValue());
    }

    public void setListener(NewsFragmentListener listener) {
        this.listener = listener;
    }

    public interface NewsFragmentListener {
        void rubricClicked(long id, Rubric.UiHintType uiHintType, String title);
    }
}
