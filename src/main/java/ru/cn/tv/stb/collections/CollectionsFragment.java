/*
 * Shows a vertical stack of horizontal telecast rows, one per collection, delivered by a view
 * model and rebuilt in full on each delivery. Each row gets its own adapter and scroll listener.
 * Scrolling right near the end of a long row asks the view model for more items, and the row's
 * update callback then swaps in the new cursor and nudges the scroll. A map keyed by rubric id
 * tracks the row views for focus and reset, and one loading flag is shared by all rows. The host
 * must set a listener before any row is clicked or scrolled.
 */
package ru.cn.tv.stb.collections;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.cn.api.catalogue.replies.Rubric;
import ru.cn.domain.KidsObject;
import ru.cn.mvvm.view.ViewModels;
import ru.cn.view.CursorRecyclerViewAdapter;
import ru.cn.view.LinearLayoutManagerExt;
import ru.onlain.tv.mobile.moe.R;

public class CollectionsFragment extends Fragment {
    /**
     * Sorted by rubric id, so iteration, and with it the first row for focus, follows ascending
     * ids rather than the order rows were added.
     */
    private Map<Long, StbCollectionView> collectionObjectMap = new TreeMap<>();
    private CollectionListener collectionListener;
    /**
     * Shared by every row, so at most one row pages in more items at a time; it is cleared when
     * any row receives its update.
     */
    private boolean isLoading = false;

    private CollectionsViewModel viewModel;
    private LinearLayout scrollViewContainer;
    private TextView emptyRubricText;
    private ProgressBar progressBar;
    private ScrollView scrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModels.get(this, CollectionsViewModel.class);
        // Every emission goes through setCollections, which discards and rebuilds all rows.
        viewModel.collections().observe(this, this::setCollections);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_collections, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        scrollView = (ScrollView) v.findViewById(R.id.collections_scroll_view);
        scrollViewContainer = (LinearLayout) v.findViewById(R.id.collections_scroll_view_container);
        emptyRubricText = (TextView) v.findViewById(R.id.empty_rubric_text);
        progressBar = (ProgressBar) v.findViewById(R.id.collections_progress);
        // The spinner stays until the first row is built, which hides it.
        progressBar.setVisibility(View.VISIBLE);
    }

    private StbCollectionView createCollectionView(CollectionInfo collection) {
        progressBar.setVisibility(View.GONE);

        Rubric rubric = collection.getRubric();

        final StbCollectionView collectionContent = new StbCollectionView(getActivity(), null);
        collectionContent.setTitle(rubric.title);
        collectionContent.show();

        RecyclerView collectionRecycler = collectionContent.getCollectionRecycler();

        // Kids mode is read once per row build; a change applies only when rows are rebuilt.
        boolean kidsMode = KidsObject.isKidsMode(getContext());
        final CollectionTelecastAdapter adapter = new CollectionTelecastAdapter(R.layout.collection_item, kidsMode);
        collectionRecycler.setAdapter(adapter);

        adapter.swapCursor(collection.getElements());

        final LinearLayoutManager collectionLayout = new LinearLayoutManagerExt(getActivity(), LinearLayoutManagerExt.HORIZONTAL, false);
        collectionRecycler.setLayoutManager(collectionLayout);

        adapter.setOnItemClickListener(new CursorRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Cursor cursor = adapter.getItem(position);
                // Hands the host the rubric id and the adapter's cursor for the clicked position.
                collectionListener.onClick(rubric.id, cursor);
            }
        });

        // Called when the collection gets more elements after loadCollection.
        collection.setOnUpdate(elements -> updateElements(collectionContent, elements));

        collectionRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The host hears every scroll event, in either direction, before the paging check.
                collectionListener.onScroll();

                if (dx > 0) {
                    int totalItemCount = adapter.getItemCount() - 1;
                    int lastItemPosition = collectionLayout.findLastVisibleItemPosition();

                    // totalItemCount holds the last index. Paging starts only when the last
                    // visible position is exactly five before it and the row has more than 34
                    // items; e.g. 40 items gives last index 39 and fires at position 34.
                    if (lastItemPosition == (totalItemCount - 5) && totalItemCount > 33) {
                        if (!isLoading) {
                            isLoading = true;

                            collectionContent.showProgress();
                            viewModel.loadCollection(collection);
                        }
                    }
                }
            }
        });

        return collectionContent;
    }

    private void setCollections(List<CollectionInfo> collections) {
        // Old rows and their map entries are dropped before the new list is shown.
        scrollViewContainer.removeAllViews();
        collectionObjectMap.clear();

        if (collections == null || collections.isEmpty()) {
            scrollView.setVisibility(View.GONE);
            emptyRubricText.setVisibility(View.VISIBLE);
            return;
        }

        scrollView.setVisibility(View.VISIBLE);
        emptyRubricText.setVisibility(View.GONE);

        for (CollectionInfo collection : collections) {
            StbCollectionView collectionContent = createCollectionView(collection);
            scrollViewContainer.addView(collectionContent);

            Rubric rubric = collection.getRubric();
            collectionObjectMap.put(rubric.id, collectionContent);
            // Every row except the one that brings the map to the list size gets a divider: with 3
            // distinct rubric ids the first two do and the last does not. Repeated ids keep the
            // map smaller, so then every row gets one.
            if (collectionObjectMap.size() != collections.size())
                collectionContent.showDivider();
        }
    }

    private void updateElements(StbCollectionView collectionContent, Cursor cursor) {
        isLoading = false;

        collectionContent.hideProgress();
        RecyclerView collectionRecycler = collectionContent.getCollectionRecycler();

        CollectionTelecastAdapter adapterWrapperEx = (CollectionTelecastAdapter) collectionRecycler.getAdapter();

        LinearLayoutManager collectionLayout = (LinearLayoutManager) collectionRecycler.getLayoutManager();

        // Read before changeCursor so they describe the row as it was when loading started.
        int totalItemCount = adapterWrapperEx.getItemCount() - 1;
        int lastVisible = collectionLayout.findLastVisibleItemPosition();

        adapterWrapperEx.changeCursor(cursor);

        // Picks the scroll target from how far the last visible item was from the old end. With
        // old last index 39, last visible 38 gives diff 1 and target 42, showing new items; last
        // visible 34 gives diff 5 and target 38; any other gap targets 39.
        int diff = totalItemCount - lastVisible;
        int smoothPosition = totalItemCount;

        if (diff < 3)
            smoothPosition += 3;
        if (diff == 5)
            smoothPosition--;

        // Skipped when the row or one of its ancestors is not visible.
        if (collectionRecycler.isShown())
            collectionRecycler.smoothScrollToPosition(smoothPosition);
    }

    public boolean requestFocus() {
        if (collectionObjectMap.isEmpty())
            return false;

        // Takes the first map value, the row with the smallest rubric id.
        Enumeration<StbCollectionView> enumeration = Collections.enumeration(collectionObjectMap.values());
        StbCollectionView firstCollection = enumeration.nextElement();

        // Returns false when no rows exist; otherwise it returns the result of that row's recycler
        // focus request.
        firstCollection.clearFocus();
        return firstCollection.getCollectionRecycler().requestFocus();
    }

    public void scrollToStartPosition() {

        // Resets each row to its first item and then the outer scroll view to the top.
        for (StbCollectionView collectionObject : collectionObjectMap.values()) {
            RecyclerView collectionRecycler = collectionObject.getCollectionRecycler();
            collectionRecycler.scrollToPosition(0);
        }

        scrollView.scrollTo(0, 0);
    }

    public void setCollectionListener(CollectionListener collectionListener) {
        this.collectionListener = collectionListener;
    }

    /** Loads the rows while there are none: a row's scroll (its first layout counts) must not rebuild them under the focus. */
    public void updateIfNeeded() {
        // The load result comes back through the collections observer registered in onCreate.
        if (collectionObjectMap.isEmpty())
            viewModel.load();
    }

    /**
     * Implemented by the host. onClick gets the rubric id and the clicked row's cursor, and
     * onScroll fires for each scroll callback of any row.
     */
    public interface CollectionListener {
        void onClick(long rubricId, Cursor telecastItemCursor);
        void onScroll();
    }

}
