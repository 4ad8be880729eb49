/*
 * Shows a paged list of telecasts for a content URI taken from the fragment arguments. The view
 * model loads pages and setTelecasts swaps each result into the adapter, reading a no_more_data
 * flag from the cursor extras. A scroll listener shows a loading footer when the end of the list
 * is reached and asks the view model to prefetch once scrolling stops. checkItem highlights a
 * telecast now or, if it is not loaded yet, after a later page. A host may supply a header view
 * and listeners for selection and non-empty loads.
 */
package ru.cn.tv.mobile.telecasts;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import ru.cn.api.provider.cursor.TelecastItemCursor;
import ru.cn.mvvm.view.ViewModels;
import ru.cn.view.CustomListFragment;
import ru.onlain.tv.mobile.moe.R;

public class TelecastsListFragment extends CustomListFragment {
    /**
     * Set from cursor extras; once true the scroll listener stops adding the footer and asking for
     * more.
     */
    boolean noMoreData = false;
    private Uri uri = null;

    private TelecastsViewModel viewModel;

    private View headerView;
    private TelecastsAdapter adapter;
    private OnTelecastSelectedListener onSelectedListener;
    private OnTelecastsLoadedListener onLoadListener;
    private ListView list;
    private View footerView;
    private ProgressBar progress;
    /**
     * Telecast to highlight, -1 until checkItem is called; needCheckCurrentTelecast stays true
     * while that id is not among the loaded rows.
     */
    private long currentTelecastId = -1;
    private boolean needCheckCurrentTelecast = false;

    public interface OnTelecastSelectedListener {
        void onRecordSelected(long telecastId, boolean paid, long contractorId, long channelId);
    }

    public interface OnTelecastsLoadedListener {
        void onRecordsLoaded();
    }

    @Override
    protected int getItemHeight() {
        return 64;
    }

    /**
     * The URI goes in the arguments so it can be read in onViewCreated.
     */
    public static TelecastsListFragment newInstance(Uri uri) {
        Bundle args = new Bundle();
        TelecastsListFragment fragment = new TelecastsListFragment();
        args.putParcelable("uri", uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = ViewModels.get(this, TelecastsViewModel.class);
        viewModel.telecasts().observe(this, this::setTelecasts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_telecasts, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            // Without arguments the URI stays null; the view model gets null and no progress is
            // shown.
            uri = args.getParcelable("uri");
        }
        viewModel.setUri(uri);

        progress = (ProgressBar) view.findViewById(R.id.progress);

        list = (ListView) view.findViewById(android.R.id.list);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // -1 until the first scroll state change is reported
            private int mScrollState = -1;
            // True from reaching the end of the list until scrolling goes idle, so the footer is
            // added once per approach to the end.
            private boolean needLoadMoreData = false;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Needs real rows on screen beyond headers and footers, the last row visible (e.g.
                // first 10 + visible 5 >= total 15), no request pending, more data, and a reported
                // scroll state, since onScroll also fires on layout before any scrolling.
                if (visibleItemCount > list.getFooterViewsCount() + list.getHeaderViewsCount() && firstVisibleItem + visibleItemCount >= totalItemCount && !needLoadMoreData && !noMoreData && mScrollState != -1) {
                    needLoadMoreData = true;
                    if (list.getFooterViewsCount() == 0) {
                        list.addFooterView(footerView, null, false);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
                if (needLoadMoreData && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !noMoreData) {
                    needLoadMoreData = false;
                    // Loads the next page only after scrolling stops, not while the list is
                    // moving.
                    viewModel.prefetch();
                }
            }
        });

        if (headerView != null) {
            // Added before the adapter is set so the header appears above the rows.
            list.addHeaderView(headerView, null, false);
        }

        // The footer is added before setListAdapter and removed just after. On older platform
        // levels the ListView then wraps the adapter so footers can still be added and removed
        // later.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_progress_bar, null);
        list.addFooterView(footerView);

        adapter = new TelecastsAdapter(getActivity(), R.layout.layout_list_item_image_title_description_views_count);

        setListAdapter(adapter);
        list.removeFooterView(footerView);

        if (uri != null) {
            // Progress stays visible until the first result reaches setTelecasts.
            progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // List positions count header views and adapter indexes do not; e.g. with one header,
        // position 3 is item 2.
        TelecastItemCursor item = (TelecastItemCursor) adapter.getItem(position - list.getHeaderViewsCount());

        long telecastId = item.getTelecastId();
        boolean paid = item.isPaid();
        long contractorId = item.getContractorId();
        long channelId = item.getChannelId();

        // Unchecks the row checked before and drops any pending checkItem, since the user has now
        // chosen a row.
        list.setItemChecked(list.getCheckedItemPosition(), false);
        needCheckCurrentTelecast = false;

        if (onSelectedListener != null) {
            onSelectedListener.onRecordSelected(telecastId, paid, contractorId, channelId);
        }
    }

    private void setTelecasts(Cursor cursor) {
        progress.setVisibility(View.GONE);

        // A result that is not a CursorWrapper only hides the progress.
        if (!(cursor instanceof CursorWrapper)) {
            return;
        }

        Bundle meta = cursor.getExtras();
        if (meta != null) {
            // With no extras the previous flag is kept.
            this.noMoreData = meta.getBoolean("no_more_data", false);
        }

        // The loading footer is removed once a page arrives.
        if (list.getFooterViewsCount() > 0) {
            list.removeFooterView(footerView);
        }
        TelecastItemCursor nc = (TelecastItemCursor) ((CursorWrapper) cursor).getWrappedCursor();
        // The load listener is called only for a non-empty result.
        if (nc.getCount() > 0 && onLoadListener != null) {
            onLoadListener.onRecordsLoaded();
        }
        // changeCursor closes the cursor it replaces.
        adapter.changeCursor(nc);

        // Applies a checkItem that found no matching row before this page arrived.
        if (needCheckCurrentTelecast) {
            int pos = getItemPosition(currentTelecastId);
            if (pos != -1) {
                needCheckCurrentTelecast = false;
                list.setItemChecked(pos, true);
                selectPosition(pos);
            }
        }
    }

    /**
     * Linear scan; returns a list position that includes the header offset, or -1 when there is no
     * adapter or no match.
     */
    private int getItemPosition(long telecastId) {
        if (adapter == null) {
            return -1;
        }
        for (int i = 0; i < adapter.getCount(); ++i) {
            TelecastItemCursor item = (TelecastItemCursor) adapter.getItem(i);
            if (telecastId == item.getTelecastId()) {
                return i + list.getHeaderViewsCount();
            }
        }

        return -1;
    }

    /**
     * Checks and selects the row at once if it is loaded, otherwise marks it pending for
     * setTelecasts.
     */
    public void checkItem(long telecastId) {
        currentTelecastId = telecastId;

        int pos = getItemPosition(currentTelecastId);
        if (pos != -1) {
            list.setItemChecked(pos, true);
            selectPosition(pos);
        } else {
            needCheckCurrentTelecast = true;
        }
    }

    public void setOnSelectedListener(OnTelecastSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    public void setOnLoadListener(OnTelecastsLoadedListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /**
     * Must be called before this fragment's view is created, because onViewCreated adds the header
     * only if it is already set.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }
}
