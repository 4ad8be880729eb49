/*
 * Shows a series' details (title, tags, description, director, actors) and a paged episode list
 * for the current season, and starts playback of episodes. onViewCreated wires the views, then
 * observes three LiveData streams of the activity-scoped SeriesInfoViewModel. Series info fills
 * the header through setupSeriesControls, the season number updates the title and season label,
 * and each episode cursor goes to setEpisodes, which may auto-play the first episode. Playback
 * goes through the activity-scoped VodPlaybackModel: playEpisode loads an episode id, stopPlay
 * resets it, and isPlaying records which of the two ran last. isLoading stops the scroll listener
 * from asking for more episodes until the previous request has delivered a cursor.
 */
package ru.cn.tv.mobile.vod;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;

import ru.cn.api.provider.cursor.EpisodesItemCursor;
import ru.cn.domain.statistics.dorvolio.DorvolioTracker;
import ru.cn.mvvm.view.ViewModels;
import ru.cn.utils.Utils;
import ru.cn.view.AutoFitRecyclerView;
import ru.cn.view.CursorRecyclerViewAdapter;
import ru.cn.view.TextViewEx;
import ru.onlain.tv.mobile.moe.R;

public class SeriesInfoFragment extends Fragment {

    private TextView seriesTitleView;
    private TextView episodeNameView;
    private TextView seriesTags;
    private TextView seriesDirector;
    private TextView seriesActors;
    private TextViewEx seriesDescription;
    private TextView vodContentProvider;
    private ImageView expandIndicator;
    /**
     * True while the description is expanded; onDescriptionLayouted only recomputes the
     * indicator's visibility when this is false.
     */
    private boolean expand;
    private LinearLayout seriesBottomInfoLayout;

    private TextView seasonNumTextView;
    private TextView selectSeasonButton;
    private ProgressBar episodesProgress;

    private LinearLayout episodesErrorLayout;
    private TextView episodesErrorMessage;
    private Button episodesRetryButton;
    private AutoFitRecyclerView episodesRcView;
    /**
     * Only one of these two managers is created, chosen by isTablet in onViewCreated, so every use
     * must go through the same isTablet check.
     */
    private LinearLayoutManager linearEpisodesViewManager;
    private GridLayoutManager gridEpisodesViewManager;
    private SeriesEpisodesAdapter episodesAdapter;
    /**
     * Set by loadEpisodes and cleared by setEpisodes; while true, scrolling does not request
     * another page.
     */
    private boolean isLoading;
    /**
     * Set by playEpisode and cleared by stopPlay; setEpisodes auto-plays the first episode only
     * while this is false.
     */
    private boolean isPlaying;
    private boolean isTablet;

    /**
     * Null until the view model delivers a season number; while null, the season label is hidden
     * and the title carries no season or episode suffix.
     */
    private Integer currentSeasonNumber;

    private SeriesInfo seriesInfo;

    private View wrapper;

    /**
     * Builds a grey label, a space and a dark comma-separated list of at most five names; for
     * seven actors only the first five are joined. Returns null for a null or empty array, so
     * setTextOrHide hides the view.
     */
    private CharSequence makeActorsText(String[] actors) {
        if (actors == null || actors.length == 0) return null;

        String actorsStr = getResources().getString(R.string.string_7f0f0210);
        SpannableString spannableActorsStr = new SpannableString(actorsStr);
        int actorsTextColor = Color.parseColor("#8A8F97");
        spannableActorsStr.setSpan(new ForegroundColorSpan(actorsTextColor), 0,
                spannableActorsStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String actorsList = TextUtils.join(
                ", ",
                actors.length > 5 // show 5 actors first
                        ? Arrays.copyOfRange(actors, 0, 5)
                        : actors
        );
        SpannableString spannableActorsList = new SpannableString(actorsList);
        int actorsListTextColor = Color.parseColor("#313A49");
        spannableActorsList.setSpan(new ForegroundColorSpan(actorsListTextColor), 0,
                spannableActorsList.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        CharSequence actorsText = TextUtils.concat(
                spannableActorsStr,
                " ",
                spannableActorsList
        );
        return actorsText;
    }

    /**
     * Same construction as makeActorsText, but only the first director is kept, so {"A", "B"}
     * yields the label followed by "A". Null or empty input returns null.
     */
    private CharSequence makeDirectorsText(String[] directors) {
        if (directors == null || directors.length == 0) return null;

        String directorsStr = getResources().getString(R.string.string_7f0f020f);
        SpannableString spannableDirectorsStr = new SpannableString(directorsStr);
        int directorsTextColor = Color.parseColor("#8A8F97");
        spannableDirectorsStr.setSpan(new ForegroundColorSpan(directorsTextColor), 0,
                spannableDirectorsStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String directorsList = TextUtils.join(
                ", ",
                directors.length > 1 // show only one director
                        ? Arrays.copyOfRange(directors, 0, 1)
                        : directors
        );
        SpannableString spannableDirectorsList = new SpannableString(directorsList);
        int directorsListTextColor = Color.parseColor("#313A49");
        spannableDirectorsList.setSpan(new ForegroundColorSpan(directorsListTextColor), 0,
                spannableDirectorsList.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        CharSequence directorsText = TextUtils.concat(
                spannableDirectorsStr,
                " ",
                spannableDirectorsList
        );
        return directorsText;
    }

    /**
     * Joins the year and at most two tags with ", "; year "2015" and tags {"drama", "crime",
     * "war"} give "2015, drama, crime". Without a year the first tag starts with no leading comma,
     * and an empty result makes setTextOrHide hide the view.
     */
    private String makeTagsText(SeriesInfo info) {
        String tagsText = new String();
        if (info.year != null && !info.year.isEmpty()) {
            tagsText += info.year;
        }
        for (int i = 0; i < info.tags.length && i < 2; i++) { // show at most two tags
            if (!tagsText.isEmpty()) {
                tagsText += ", ";
            }
            tagsText += info.tags[i];
        }
        return tagsText;
    }

    /**
     * Fewer than two seasons hides the button; otherwise the text is the plural quantity string
     * for the count, uppercased.
     */
    private void setSelectSeasonBtnText(int seasonsCount) {
        String selectSeasonTxt;
        if (seasonsCount < 2) {
            selectSeasonButton.setVisibility(View.GONE);
            return;
        }
        // pluralize the button text
        selectSeasonTxt = getResources().getQuantityString(
                R.plurals.MT_Bin,
                seasonsCount,
                seasonsCount
        ).toUpperCase();
        selectSeasonButton.setVisibility(View.VISIBLE);
        String text = String.format("%s", selectSeasonTxt);
        selectSeasonButton.setText(text);
    }

    /**
     * The label is visible only when both the season number and the series info are known. A
     * series with a single season gets a fixed string; otherwise the label is the season word
     * followed by the number, e.g. "<season> 2".
     */
    private void setSeasonNumView() {
        if (currentSeasonNumber != null && seriesInfo != null) {
            if (seriesInfo.seasons.length < 2) {
                // there is only one season
                seasonNumTextView.setText(R.string.string_7f0f01b6);
            } else {
                String seasonStr = getResources().getString(R.string.string_7f0f01b7);
                String text = String.format("%s %d", seasonStr, currentSeasonNumber);
                seasonNumTextView.setText(text);
            }
        }
        seasonNumTextView.setVisibility(
                currentSeasonNumber == null || seriesInfo == null
                        ? View.GONE
                        : View.VISIBLE
        );
    }

    /**
     * Appends ", <season> N" when N > 0 and ", <episode> M" when M is neither null nor 0; season 2
     * and episode 5 give "Title, <season> 2, <episode> 5". Passing null drops the episode part,
     * and a missing or empty title clears the view.
     */
    private void setSeriesTitleText(Integer currentEpisodeNumber) {
        if (seriesInfo != null && seriesInfo.title != null && !seriesInfo.title.isEmpty()) {
            String title = seriesInfo.title;
            if (currentSeasonNumber == null) {
                // season number is not set yet
                seriesTitleView.setText(title);
            } else {
                if (currentSeasonNumber > 0) {
                    String seasonStr = getResources().getString(R.string.string_7f0f01b7);
                    String strf = String.format(", %s %d", seasonStr, currentSeasonNumber);
                    title += strf;
                }
                if (currentEpisodeNumber != null && currentEpisodeNumber != 0) {
                    String episodeStr = getResources().getString(R.string.string_7f0f01b5);
                    String strf = String.format(", %s %d", episodeStr, currentEpisodeNumber);
                    title += strf;
                }
                seriesTitleView.setText(title);
            }
        } else {
            seriesTitleView.setText("");
        }
    }

    private void setEpisodeNameText(String episodeTitle) {
        if (episodeTitle != null && !episodeTitle.isEmpty()) {
            episodeNameView.setText(episodeTitle);
            episodeNameView.setVisibility(View.VISIBLE);
        } else {
            episodeNameView.setVisibility(View.GONE);
        }
    }

    /**
     * Below Jelly Bean the duration is forced to 0, so the line limit is set directly instead of
     * being animated.
     */
    public void collapseDescription(int animationDuration) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            animationDuration = 0;
        }

        // Three lines is the collapsed height; onDescriptionLayouted compares the text's line
        // count with this limit.
        final int maxLines = 3;

        if (animationDuration == 0) {
            seriesDescription.setMaxLines(maxLines);
        } else {
            ObjectAnimator.ofInt(seriesDescription, "maxLines", maxLines)
                    .setDuration(animationDuration)
                    .start();
        }

        expandIndicator.setImageResource(R.drawable.drawable_7f080337);

        expand = false;
    }

    private void expandDescription(int animationDuration) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            animationDuration = 0;
        }

        // Fifty lines serves as the expanded limit, so longer text is still cut.
        final int maxLines = 50;

        if (animationDuration == 0) {
            seriesDescription.setMaxLines(maxLines);
        } else {
            ObjectAnimator.ofInt(seriesDescription, "maxLines", maxLines)
                    .setDuration(animationDuration)
                    .start();
        }

        expandIndicator.setImageResource(R.drawable.drawable_7f080336);

        expand = true;
    }

    /**
     * Both directions animate over 200 ms and swap the indicator icon.
     */
    private void toggleDescription() {
        if (expand) {
            collapseDescription(200);
        } else {
            expandDescription(200);
        }
    }

    /**
     * Runs after each layout of the description. While collapsed, the indicator shows only if the
     * text has more lines than the limit. While expanded, the indicator is left visible so the
     * user can collapse again.
     */
    private void onDescriptionLayouted(TextView view) {
        if (!expand) {
            int visibility = view.getLineCount() > view.getMaxLines() ? View.VISIBLE : View.GONE;
            expandIndicator.setVisibility(visibility);
        }
    }

    /**
     * Updates the title and episode name, reports the start to DorvolioTracker, then asks
     * VodPlaybackModel to resolve the episode. isPlaying becomes true before that result arrives.
     */
    private void playEpisode(long episodeId, int episodeNumber, String title) {
        setSeriesTitleText(episodeNumber);
        setEpisodeNameText(title);

        DorvolioTracker.vodStart(0L, episodeId, VodContentProvider.RENRITEC.getValue(), 15);
        ViewModels.get(getActivity(), VodPlaybackModel.class).load(episodeId);
        isPlaying = true;
    }

    /**
     * Clears the episode parts of the title and publishes a null location through resetVod.
     */
    private void stopPlay() {
        setSeriesTitleText(null);
        setEpisodeNameText(null);

        ViewModels.get(getActivity(), VodPlaybackModel.class).resetVod();
        isPlaying = false;
    }

    private RecyclerView.LayoutManager getEpisodesLayoutManager() {
        RecyclerView.LayoutManager layoutManager;
        if (isTablet) {
            layoutManager = gridEpisodesViewManager;
        } else {
            layoutManager = linearEpisodesViewManager;
        }
        return layoutManager;
    }

    private int getLastVisibleItemPos() {
        int lastVisibleItem;
        if (isTablet) {
            lastVisibleItem = gridEpisodesViewManager.findLastVisibleItemPosition();
        } else {
            lastVisibleItem = linearEpisodesViewManager.findLastVisibleItemPosition();
        }
        return lastVisibleItem;
    }

    /**
     * Scrolling passes true; the first load and the retry button pass false. The progress bar
     * stays visible until setEpisodes receives a cursor.
     */
    private void loadEpisodes(boolean isGetNext) {
        isLoading = true;
        episodesProgress.setVisibility(View.VISIBLE);
        ViewModels.get(getActivity(), SeriesInfoViewModel.class).loadCurrentSeason(isGetNext);
    }

    private void setEpisodes(Cursor episodes) {
        isLoading = false;
        episodesProgress.setVisibility(View.GONE);
        episodesAdapter.changeCursor(episodes);
        // A non-empty result starts playing the first episode of the list only when nothing is
        // playing yet, so further pages delivered by the view model keep the current episode.
        if (episodes != null && episodes.getCount() > 0) {
            if (!isPlaying) {
                // Adapter items are CursorWrappers around an EpisodesItemCursor, unwrapped here to
                // reach the episode getters.
                CursorWrapper wrapper = (CursorWrapper) episodesAdapter.getItem(0);
                EpisodesItemCursor episodeCursor = (EpisodesItemCursor) wrapper.getWrappedCursor();
                playEpisode(
                        episodeCursor.getEpisodeId(),
                        episodeCursor.getEpisodeNumber(),
                        episodeCursor.getTitle()
                );
            }
            episodesErrorLayout.setVisibility(View.GONE);
        } else {
            stopPlay();
            episodesErrorLayout.setVisibility(View.VISIBLE);
            episodesErrorMessage.setText(episodes == null ? R.string.string_7f0f00ce : R.string.string_7f0f00cd);
        }
    }

    /**
     * A new season invalidates the shown episode, so the title falls back to series and season
     * only.
     */
    private void setCurrentSeasonNumber(Integer seasonNumber) {
        currentSeasonNumber = seasonNumber;
        setSeriesTitleText(null);
        setEpisodeNameText(null);
        setSeasonNumView();
    }

    private void setSeriesInfo(SeriesInfo info) {
        seriesInfo = info;
        setupSeriesControls();
    }

    private void showSelectSeasonWindow() {
        // The chosen season comes back through onActivityResult.
        SeasonSelectorActivity.showActivity(this, seriesInfo.seasons, currentSeasonNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so layout params from the container are not
        // applied to its root.
        return inflater.inflate(R.layout.layout_7f0c00c7, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isTablet = Utils.isTablet(getContext());
        if (isTablet) {
            // The span count of 1 is only a start value; the measure listener below replaces it
            // with the number of columns that fit.
            gridEpisodesViewManager = new GridLayoutManager(getContext(), 1);
        } else {
            linearEpisodesViewManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        }

        wrapper = view.findViewById(R.id.id_7f09023e);
        // The whole info block stays hidden until setupSeriesControls receives non-null series
        // info.
        wrapper.setVisibility(View.GONE);

        seriesTitleView = (TextView) view.findViewById(R.id.id_7f09023d);
        episodeNameView = (TextView) view.findViewById(R.id.id_7f090236);
        seriesTags = (TextView) view.findViewById(R.id.id_7f09023f);
        seriesDescription = (TextViewEx) view.findViewById(R.id.id_7f090239);
        seriesBottomInfoLayout = (LinearLayout) view.findViewById(R.id.id_7f090233);
        seriesDirector = (TextView) view.findViewById(R.id.id_7f09023a);
        seriesActors = (TextView) view.findViewById(R.id.id_7f090238);
        vodContentProvider = (TextView) view.findViewById(R.id.id_7f0902a8);
        expandIndicator = (ImageView) view.findViewById(R.id.id_7f09023b);

        expand = false;
        View.OnClickListener clickListener = v -> toggleDescription();
        seriesDescription.setOnClickListener(clickListener);
        seriesDescription.setOnLayoutListener(this::onDescriptionLayouted);
        expandIndicator.setOnClickListener(clickListener);

        seasonNumTextView = (TextView) view.findViewById(R.id.id_7f090240);
        selectSeasonButton = (TextView) view.findViewById(R.id.id_7f09022a);
        selectSeasonButton.setOnClickListener(v -> showSelectSeasonWindow());

        episodesRcView = (AutoFitRecyclerView) view.findViewById(R.id.id_7f090237);
        episodesAdapter = new SeriesEpisodesAdapter(Utils.isTablet(getContext()));
        episodesRcView.setAdapter(episodesAdapter);
        episodesRcView.setLayoutManager(getEpisodesLayoutManager());
        if (isTablet) {
            // On tablets the grid fits as many columns of this width as the view allows.
            episodesRcView.setColumnWidth(194);
            episodesRcView.setOnMeasureListener(spanCount -> gridEpisodesViewManager.setSpanCount(spanCount));
        }
        episodesRcView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls count. With 20 items, lastItem is 19, so a page is
                // requested once the last visible position passes 16.
                if (isLoading) return;
                if (dy > 0) {
                    int totalItemCount = episodesAdapter.getItemCount();
                    int lastItem = totalItemCount - 1;
                    if (getLastVisibleItemPos() > lastItem - 3) {
                        loadEpisodes(true);
                    }
                }
            }
        });

        // Scoped to the activity, so this fragment shares episode state with other users of the
        // same activity.
        SeriesInfoViewModel viewModel = ViewModels.get(getActivity(), SeriesInfoViewModel.class);

        episodesAdapter.setOnItemClickListener(new CursorRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CursorWrapper wrapper = (CursorWrapper) episodesAdapter.getItem(position);
                EpisodesItemCursor episodeCursor = (EpisodesItemCursor) wrapper.getWrappedCursor();
                playEpisode(
                        episodeCursor.getEpisodeId(),
                        episodeCursor.getEpisodeNumber(),
                        episodeCursor.getTitle()
                );
            }
        });

        episodesProgress = (ProgressBar) view.findViewById(R.id.id_7f0900ca);

        episodesErrorLayout = (LinearLayout) view.findViewById(R.id.id_7f090135);
        episodesErrorMessage = (TextView) view.findViewById(R.id.id_7f090136);

        episodesRetryButton = (Button) view.findViewById(R.id.id_7f090207);
        episodesRetryButton.setOnClickListener(v -> loadEpisodes(false));

        viewModel.seriesInfo().observe(this, this::setSeriesInfo);
        viewModel.currentSeason().observe(this, this::setEpisodes);
        viewModel.currentSeasonNumber().observe(this, this::setCurrentSeasonNumber);

        // Resetting playback before the first load leaves isPlaying false, so the first episode
        // that arrives starts automatically.
        stopPlay();
        loadEpisodes(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result is ignored. On a different season, playback is stopped first so that the
        // new season's first episode auto-plays when it arrives.
        Integer seasonNumber = SeasonSelectorActivity.getResult(requestCode, resultCode, data);
        if (seasonNumber != null && seasonNumber != currentSeasonNumber) {
            stopPlay();
            ViewModels.get(getActivity(), SeriesInfoViewModel.class).setCurrentSeasonNumber(seasonNumber);
        }
    }

    public void setVodContentProviderName(String vodContentProviderName) {
        setTextOrHide(vodContentProvider, vodContentProviderName);
    }

    /**
     * Null or empty text hides the view instead of leaving an empty line.
     */
    private void setTextOrHide(TextView textView, CharSequence text) {
        if (text == null || text.length() == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public and re-run on every series info update; null info hides the whole block.
     */
    public void setupSeriesControls() {
        if (seriesInfo == null) {
            wrapper.setVisibility(View.GONE);
            return;
        }
        setSeriesTitleText(null);
        setEpisodeNameText(null);
        setTextOrHide(seriesTags, makeTagsText(seriesInfo));
        setTextOrHide(seriesDescription, seriesInfo.description);
        boolean hasDescription = seriesInfo.description != null && !seriesInfo.description.isEmpty();
        // Shown whenever there is a description; onDescriptionLayouted hides it again once a
        // collapsed text turns out to fit.
        expandIndicator.setVisibility(hasDescription ? View.VISIBLE : View.GONE);
        setTextOrHide(seriesDirector, makeDirectorsText(seriesInfo.directors));
        setTextOrHide(seriesActors, makeActorsText(seriesInfo.actors));
        // The bottom block is shown if either the director list or the actor list is non-empty.
        boolean showBottomInfo = (seriesInfo.directors != null && seriesInfo.directors.length != 0) ||
                (seriesInfo.actors != null && seriesInfo.actors.length != 0);
        seriesBottomInfoLayout.setVisibility(showBottomInfo ? View.VISIBLE : View.GONE);
        wrapper.setVisibility(View.VISIBLE);
        setSelectSeasonBtnText(seriesInfo.seasons.length);
    }
}
