/*
 * Shows the VOD items of one rubric and type in an auto-fitting grid, loaded page by page through
 * a fragment-scoped VodViewModel. newInstance stores the rubric id and type as arguments. onCreate
 * reads them, configures the view model and observes its cursor, and onViewCreated wires the views
 * and starts the first load. Hosts receive taps on items through setMoviesListListener.
 */
package ru.cn.tv.mobile.vod;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.cn.mvvm.view.ViewModels;
import ru.cn.view.AutoFitRecyclerView;
import ru.cn.view.CursorRecyclerViewAdapter;
import ru.onlain.tv.mobile.moe.R;

public class VodFragment extends Fragment {
    private ProgressBar progressBar;
    private View errorView;
    private TextView errorMessageView;
    private AutoFitRecyclerView vodsView;
    private VodRecyclerAdapter vodsAdapter;
    private VodType vodType;
    private VodViewModel viewModel;
    private boolean isLoading;

    public VodFragment() {
        isLoading = false;
        // The adapter is created here rather than in onViewCreated, so setMoviesListListener can
        // be called before the view exists.
        vodsAdapter = new VodRecyclerAdapter();
    }

    /**
     * Shows the progress bar, hides any earlier error, and sets isLoading, which setVods clears.
     */
    private void loadVods(boolean isGetNext) {
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        viewModel.load(isGetNext);
    }

    public static VodFragment newInstance(long rubricId, VodType vodType) {
        Bundle args = new Bundle();
        VodFragment fragment = new VodFragment();
        args.putLong("rubric_id", rubricId);
        args.putSerializable("vod_type", vodType);
        fragment.setArguments(args);
        return fragment;
    }

    private void setVods(Cursor movies) {
        isLoading = false;
        progressBar.setVisibility(View.GONE);
        if (movies == null) {
            // A null cursor means a failed load and an empty one means no items; each case picks a
            // movies-specific or a general message from vodType.
            errorMessageView.setText(vodType == VodType.MOVIES ? R.string.string_7f0f013e : R.string.string_7f0f01b4);
            errorView.setVisibility(View.VISIBLE);
        } else if (movies.getCount() == 0) {
            errorMessageView.setText(vodType == VodType.MOVIES ? R.string.string_7f0f013d : R.string.string_7f0f01b3);
            errorView.setVisibility(View.VISIBLE);
        }
        // The cursor goes to the adapter in every case, so a null result clears the grid.
        vodsAdapter.changeCursor(movies);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = ViewModels.get(this, VodViewModel.class);

        Bundle bundle = getArguments();

        long rubricId = bundle.getLong("rubric_id");
        vodType = (VodType) bundle.getSerializable("vod_type");

        viewModel.setRubric(rubricId, vodType);
        viewModel.vods().observe(this, this::setVods);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_7f0c00d5, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar) view.findViewById(R.id.id_7f0902ac);
        errorView = view.findViewById(R.id.id_7f090135);
        errorMessageView = (TextView) view.findViewById(R.id.id_7f090136);

        vodsView = (AutoFitRecyclerView) view.findViewById(R.id.id_7f0902ad);
        vodsView.setAdapter(vodsAdapter);
        // Starts with one column; the measure listener replaces the span count once the view's
        // width is known.
        final GridLayoutManager vodsViewLayoutManager = new GridLayoutManager(getContext(), 1);
        vodsView.setLayoutManager(vodsViewLayoutManager);
        vodsView.setOnMeasureListener(vodsViewLayoutManager::setSpanCount);
        vodsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isLoading) return;
                if (dy > 0) {
                    int totalItemCount = vodsAdapter.getItemCount();
                    int lastItem = totalItemCount - 1;
                    // Pages are requested five items ahead: with 30 items, a downward scroll loads
                    // more once the last visible position passes 24.
                    if (vodsViewLayoutManager.findLastVisibleItemPosition() > lastItem - 5) {
                        loadVods(true);
                    }
                }
            }
        });

        Button retry = (Button) errorView.findViewById(R.id.id_7f090207);
        retry.setOnClickListener(v -> loadVods(false));

        loadVods(false);
    }

    /**
     * Replaces any earlier listener; the listener receives the adapter's cursor for the tapped
     * position.
     */
    public void setMoviesListListener(final VodListListener listener) {
        vodsAdapter.setOnItemClickListener(new CursorRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Cursor vod = vodsAdapter.getItem(position);
                listener.onVodSelected(vod);
            }
        });
    }

    public interface VodListListener {
        void onVodSelected(Cursor vod);
    }
}
