/*
 * Shows search results for one query and turns taps on result rows into actions. newInstance packs
 * the query, rubric id and search context into the fragment arguments, and onCreate reads them
 * back and passes them to the SearchViewModel. onViewCreated finds the views, builds a
 * SearchResultAdapter and observes the view model's result cursor, which searchCompleted puts into
 * the list. A click reads the tapped row's content type and calls the matching view model action:
 * play or purchase for channels and telecasts, and play for movies and series.
 */
package ru.cn.tv.mobile.search;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import ru.cn.api.provider.cursor.SearchContentCursor;
import ru.cn.mvvm.view.ViewModels;
import ru.cn.tv.mobile.vod.MovieInfo;
import ru.cn.tv.mobile.vod.SeriesInfo;
import ru.onlain.tv.mobile.moe.R;

public class SearchFragment extends Fragment
{
    private SearchViewModel viewModel;

    private ProgressBar progress;
    private ListView list;
    private View emptyView;
    private SearchResultAdapter adapter;

    /**
     * These argument keys are shared by newInstance, onCreate and getQuery, so a value stored
     * under one key is read back under the same key.
     */
    private static final String ARG_QUERY = "query";
    private static final String ARG_RUBRIC_ID = "rubric_id";
    private static final String ARG_CONTEXT = "context";

    public static SearchFragment newInstance(String query, long rubricId, SearchContext context)
    {
        Bundle args = new Bundle();
        SearchFragment fragment = new SearchFragment();
        args.putString(ARG_QUERY, query);
        args.putLong(ARG_RUBRIC_ID, rubricId);
        // Only the context's int value goes into the Bundle, and onCreate passes that int, not the
        // enum, to the view model.
        args.putInt(ARG_CONTEXT, context.getValue());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This requires the arguments set by newInstance; a fragment built any other way gets null
        // from getArguments() and fails here.
        String query = getArguments().getString(ARG_QUERY);
        long rubricId = getArguments().getLong(ARG_RUBRIC_ID);
        int context = getArguments().getInt(ARG_CONTEXT);

        this.viewModel = ViewModels.get(this, SearchViewModel.class);
        this.viewModel.setSearchQuery(query, rubricId, context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.layout_7f0c00e8, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        this.progress = (ProgressBar) view.findViewById(R.id.id_7f0901f2);
        this.list = (ListView) view.findViewById(android.R.id.list);
        this.emptyView = view.findViewById(R.id.id_7f0900c1);

        // The adapter must exist before observing starts, because a result delivered at once goes
        // straight to searchCompleted, which uses the adapter.
        initListView();

        // Observed with the view as owner, so each new view receives the latest result.
        this.viewModel.searchResult().observe(getViewLifecycleOwner(), this::searchCompleted);
    }

    private void initListView()
    {
        this.adapter = new SearchResultAdapter(
                getActivity(),
                R.layout.layout_7f0c0048,
                R.layout.layout_7f0c0047,
                R.layout.layout_7f0c0049
        );
        this.list.setAdapter(adapter);
        this.list.setOnItemClickListener((parent, view, position, id) ->
        {
            // CursorAdapter.getItem moves the cursor to the clicked position before returning it,
            // so the getters below read that row of the wrapped SearchContentCursor.
            CursorWrapper cWrapper = (CursorWrapper) adapter.getItem(position);
            SearchContentCursor cursor = (SearchContentCursor) cWrapper.getWrappedCursor();
            switch (cursor.getContentType())
            {
                case CHANNEL:
                    SearchContentCursor.Channel channel = cursor.getChannel();
                    // A channel the user may not access opens a purchase for its contractor and
                    // channel ids; otherwise it plays by the row's content id.
                    if (channel.isDenied)
                        viewModel.purchase(channel.contractorId, channel.cnId);
                    else
                        viewModel.playChannel(cursor.getContentId());
                    break;
                case TELECAST:
                    SearchContentCursor.Telecast telecast = cursor.getTelecast();
                    if (telecast.isDenied)
                        viewModel.purchase(telecast.contractorId, telecast.cnId);
                    else
                        viewModel.playTelecast(cursor.getContentId());
                    break;
                case MOVIE:
                    SearchContentCursor.Movie movieCursor = cursor.getMovie();
                    // The row's fields are copied into a plain MovieInfo, so the view model gets
                    // data that does not depend on where the shared cursor points later.
                    MovieInfo movieInfo = new MovieInfo();
                    movieInfo.movieId = movieCursor.id;
                    movieInfo.title = movieCursor.title;
                    movieInfo.description = movieCursor.description;
                    movieInfo.year = movieCursor.year;
                    movieInfo.tags = movieCursor.tags;
                    movieInfo.duration = movieCursor.duration;
                    movieInfo.directors = movieCursor.directors;
                    movieInfo.actors = movieCursor.actors;
                    viewModel.playMovie(movieInfo);
                    break;
                // There is no default branch, so a row of any other content type does nothing when
                // tapped.
                case SERIES:
                    SearchContentCursor.Series seriesCursor = cursor.getSeries();
                    SeriesInfo seriesInfo = new SeriesInfo();
                    seriesInfo.seriesId = seriesCursor.id;
                    seriesInfo.title = seriesCursor.title;
                    seriesInfo.year = seriesCursor.year;
                    seriesInfo.description = seriesCursor.description;
                    seriesInfo.tags = seriesCursor.tags;
                    seriesInfo.seasons = seriesCursor.seasons;
                    seriesInfo.directors = seriesCursor.directors;
                    seriesInfo.actors = seriesCursor.actors;
                    viewModel.playSeries(seriesInfo);
                    break;
            }
        });
    }

    private void searchCompleted(Cursor cursor)
    {
        // The empty view is only ever made visible here, when the result has zero rows.
        if (cursor.getCount() == 0)
            this.emptyView.setVisibility(View.VISIBLE);
        // changeCursor swaps the new result into the adapter, and CursorAdapter closes the cursor
        // it replaces.
        this.adapter.changeCursor(cursor);
        this.progress.setVisibility(View.GONE);
    }

    public String getQuery()
    {
        // This reads the arguments directly, so it returns the query given at creation even before
        // onCreate has run.
        return getArguments().getString(ARG_QUERY);
    }
}
