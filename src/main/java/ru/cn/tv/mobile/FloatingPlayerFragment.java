/*
 * Either the channel player, with TelecastInfoFragment below it, or an embed VodPlayer, with a
 * movie or series info fragment below it, holds the player's place. A non-null vodPlayer is the
 * state flag: shown(), stopPlayer, canPlayerMinimize, maximized and minimized all branch on it.
 * Movie and series playback follows VodPlaybackModel's vodInfo: showVod sets vodType and starts
 * loading, and playVod answers each value. Leaving a movie or series stops the embed player,
 * resets the model and builds a fresh channel player.
 */
package ru.cn.tv.mobile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import ru.cn.draggableview.DraggableView;
import ru.cn.mvvm.view.ViewModels;
import ru.cn.tv.mobile.ivi.IviPlayerFragment;
import ru.cn.tv.mobile.renritec.RenritecEmbedPlayerFragment;
import ru.cn.tv.mobile.telecast.TelecastInfoFragment;
import ru.cn.tv.mobile.telecasts.TelecastsListFragment;
import ru.cn.tv.mobile.vod.MovieInfo;
import ru.cn.tv.mobile.vod.MovieInfoFragment;
import ru.cn.tv.mobile.vod.MovieInfoViewModel;
import ru.cn.tv.mobile.vod.SeriesInfo;
import ru.cn.tv.mobile.vod.SeriesInfoFragment;
import ru.cn.tv.mobile.vod.SeriesInfoViewModel;
import ru.cn.tv.mobile.vod.VodContentInfo;
import ru.cn.tv.mobile.vod.VodContentProvider;
import ru.cn.tv.mobile.vod.VodPlaybackModel;
import ru.cn.tv.mobile.vod.VodPlayer;
import ru.cn.tv.mobile.vod.VodType;
import ru.cn.tv.player.FloatingPlayerFragmentBase;
import ru.cn.tv.player.SimplePlayerFragment;
import ru.cn.tv.player.SimplePlayerFragmentEx;

/**
 * The phone's floating player: the player on top, the playing telecast's info below. A movie or
 * series shows its info below instead, and its location's provider picks the embed player that
 * takes the player's place. Play routes wait until the player's view exists; the player's
 * callbacks also go on to the host activity when it listens for them.
 */
public class FloatingPlayerFragment extends FloatingPlayerFragmentBase
        implements SimplePlayerFragment.SimplePlayerFragmentListener, DraggableView.DraggableViewListener {

    /**
     * showChannelPlayer creates a new instance whenever playback leaves a movie or series, so
     * getPlayer returns whichever instance is current.
     */
    private SimplePlayerFragmentEx player;
    private TelecastInfoFragment info;
    /**
     * Holds only the latest route that arrived before the shown fragment had a view; a newer route
     * overwrites it.
     */
    private Intent pending;
    /** The embed player in the player's place while a movie or series plays, else null. */
    private VodPlayer vodPlayer;
    /**
     * Set by showVod and cleared on leaving a movie or series; while it is null, playVod ignores
     * vodInfo values except to stop an embed player.
     */
    private VodType vodType;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The channel player exists before the vodInfo observer is registered, so shown() is never
        // null when playVod runs.
        showChannelPlayer();
        setDraggableListener(this);
        // The model is activity-scoped and shared with the activity's other users; each value goes
        // to playVod, where null means stop.
        ViewModels.get(requireActivity(), VodPlaybackModel.class).vodInfo().observe(this, this::playVod);
    }

    private void showChannelPlayer() {
        player = new SimplePlayerFragmentEx();
        player.setListener(this);
        addFirstFragment(player, Color.BLACK);
        info = new TelecastInfoFragment();
        // A telecast picked from the related rubric goes to the host, as its other lists' do.
        if (getActivity() instanceof TelecastsListFragment.OnTelecastSelectedListener) {
            info.setListener((TelecastsListFragment.OnTelecastSelectedListener) getActivity());
        }
        setSecondFragment(info);
        // Commits the child transactions now, so player and info are attached before a route or
        // callback reaches them.
        getChildFragmentManager().executePendingTransactions();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Commits anything outstanding so the shown fragment's view can exist before the pending
        // route is retried; if the fragment still has no view, play keeps the route pending.
        getChildFragmentManager().executePendingTransactions();
        if (pending != null) {
            play(pending);
        } else if (vodPlayer == null && !isClosed()) {
            // The player's onStop stopped what it played; back on screen it plays again, as StbActivity's onResume does.
            player.resetPositionIfNeeded();
            player.play();
        }
    }

    /** Plays a channel, telecast or movie route in the maximized player. */
    public void play(Intent request) {
        // Example: a route sent before onViewCreated finds shown() null and waits until onStart
        // replays it.
        if (shown() == null || shown().getView() == null) {
            pending = request;
            return;
        }
        pending = null;
        // Every route maximizes the player, even one with an unknown action, which then only
        // leaves a movie or series.
        maximize(true);
        String action = request.getAction();
        if (Routable.ACTION_PLAY_MOVIE.equals(action) || Routable.ACTION_PLAY_SERIES.equals(action)) {
            boolean movie = Routable.ACTION_PLAY_MOVIE.equals(action);
            // Movies read the movieId extra and series read seriesId, both defaulting to 0;
            // returning early leaves an existing embed player in place for playVod to reuse.
            showVod(movie ? VodType.MOVIES : VodType.SERIES, request.getLongExtra(movie ? "movieId" : "seriesId", 0));
            return;
        }
        // Both fields are cleared before resetVod, so any value the model may publish during the
        // reset reaches playVod with vodType null and is dropped; a fresh channel player then
        // takes the place.
        if (vodPlayer != null) {
            vodPlayer.stop();
            vodPlayer = null;
            vodType = null;
            ViewModels.get(requireActivity(), VodPlaybackModel.class).resetVod();
            showChannelPlayer();
        }
        if (Routable.ACTION_PLAY_CHANNEL.equals(action)) {
            player.playChannel(request.getLongExtra("channelId", 0), true);
        } else if (Routable.ACTION_PLAY_TELECAST.equals(action)) {
            player.playTelecast(request.getLongExtra("telecastId", 0), true);
        }
    }

    /**
     * Shows the movie's or series' info below the player; the info the activity's view model holds
     * is kept when it is this item's, else the item is loaded by id. The movie's location, or the
     * series' chosen episode's, then plays.
     */
    private void showVod(VodType type, long id) {
        // Only a switch from channels stops the channel player; moving from one movie or series to
        // the next keeps the embed player running until playVod gets new content.
        if (vodPlayer == null) {
            player.stop();
        }
        vodType = type;
        if (type == VodType.MOVIES) {
            setSecondFragment(new MovieInfoFragment());
            MovieInfoViewModel movie = ViewModels.get(requireActivity(), MovieInfoViewModel.class);
            MovieInfo shown = movie.info().getValue();
            // Example: the view model holds movie 7; a route for 7 keeps it, and a route for 8
            // calls setMovie(8).
            if (shown == null || shown.movieId != id) {
                movie.setMovie(id);
            }
            // Playback is loaded here only for movies; the series branch makes no load call.
            ViewModels.get(requireActivity(), VodPlaybackModel.class).load(id);
        } else {
            setSecondFragment(new SeriesInfoFragment());
            SeriesInfoViewModel series = ViewModels.get(requireActivity(), SeriesInfoViewModel.class);
            SeriesInfo shown = series.seriesInfo().getValue();
            if (shown == null || shown.seriesId != id) {
                series.setSeries(id);
            }
        }
        getChildFragmentManager().executePendingTransactions();
    }

    /** Puts the provider's embed player in the player's place and plays the location there. */
    private void playVod(VodContentInfo content) {
        // A null value, or no movie or series route, stops the embed player but leaves it in place
        // with vodPlayer still set.
        if (content == null || vodType == null) {
            if (vodPlayer != null) {
                vodPlayer.stop();
            }
            return;
        }
        Class<?> wanted = content.provider == VodContentProvider.IVI ? IviPlayerFragment.class : RenritecEmbedPlayerFragment.class;
        // The embed player is reused when it is already the provider's class; otherwise a new one
        // is attached into the container of whatever is shown now. Example: an IviPlayerFragment
        // is shown and the content's provider differs, so a RenritecEmbedPlayerFragment takes its
        // place.
        if (!wanted.isInstance(vodPlayer)) {
            Fragment current = shown();
            vodPlayer = content.provider == VodContentProvider.IVI ? new IviPlayerFragment() : new RenritecEmbedPlayerFragment();
            vodPlayer.attach(current, current.getId());
            getChildFragmentManager().executePendingTransactions();
        }
        vodPlayer.play(content);
        setContentProviderName(vodType, content.provider);
    }

    /** The fragment in the player's place: the embed player while one is there, else the channel player. */
    private Fragment shown() {
        // Null before onViewCreated, since neither field is set yet; the cast is needed because a
        // VodPlayer is used as a Fragment here.
        return vodPlayer != null ? (Fragment) vodPlayer : player;
    }

    /** Full screen holds the player maximized, and its controls take swipes for volume and seeking. */
    @Override
    public void fullScreen(boolean enabled) {
        super.fullScreen(enabled);
        player.fullScreen(enabled);
    }

    public SimplePlayerFragmentEx getPlayer() {
        return player;
    }

    @Override
    protected boolean canPlayerMinimize() {
        // An embed player can always minimize; the channel player decides for itself.
        return vodPlayer != null || player.canMinimize();
    }

    @Override
    public void stopPlayer() {
        if (vodPlayer != null) {
            vodPlayer.stop();
        } else {
            player.stop();
        }
    }

    private SimplePlayerFragment.SimplePlayerFragmentListener host() {
        // Null when the activity does not implement the listener or the fragment is detached, so
        // every forward below checks it first.
        return getActivity() instanceof SimplePlayerFragment.SimplePlayerFragmentListener
                ? (SimplePlayerFragment.SimplePlayerFragmentListener) getActivity() : null;
    }

    @Override
    public void adStarted() {
        if (host() != null) host().adStarted();
    }

    @Override
    public void adStopped() {
        if (host() != null) host().adStopped();
    }

    @Override
    public void onChannelInfoLoaded(long channelId, String channelTitle, boolean isFavourite, int number, boolean isDenied) {
        if (host() != null) host().onChannelInfoLoaded(channelId, channelTitle, isFavourite, number, isDenied);
    }

    @Override
    public void onTelecastInfoLoaded(String title, String description) {
        if (host() != null) host().onTelecastInfoLoaded(title, description);
    }

    @Override
    public void channelChanged(long channelId) {
        if (host() != null) host().channelChanged(channelId);
    }

    @Override
    public void telecastChanged(long telecastId) {
        // The info fragment follows the telecast, and contractorChanged below does the same for
        // the contractor, before the host hears of the change.
        info.setTelecast(telecastId);
        if (host() != null) host().telecastChanged(telecastId);
    }

    @Override
    public void contractorChanged(long contractorId) {
        info.setContractor(contractorId);
        if (host() != null) host().contractorChanged(contractorId);
    }

    @Override
    public void playing(boolean isPlaying) {
        if (host() != null) host().playing(isPlaying);
    }

    @Override
    public void minimize() {
        minimize(true);
    }

    @Override
    public void hasSchedule(boolean hasSchedule) {
        // info can outlive its view, since it stays referenced while a movie or series info is set
        // in its place.
        if (info.getView() == null) {
            return;
        }
        if (hasSchedule) {
            info.hideNoScheduleText();
        } else {
            info.showNoScheduleText();
        }
    }

    @Override
    public void videoSizeChanged(int width, int height) {
    }

    @Override
    public void offsetChanged(float horizontalOffset, float verticalOffset) {
    }

    @Override
    public boolean dragViewClicked() {
        return false;
    }

    @Override
    public boolean dragViewDoubleClicked() {
        return false;
    }

    @Override
    public void maximized() {
        // Maximize and minimize reach only the channel player; embed players get no notice of
        // them.
        if (vodPlayer == null) {
            player.onMaximize();
        }
    }

    @Override
    public void minimized() {
        if (vodPlayer == null) {
            player.onMinimize();
        }
    }

    @Override
    public void closed() {
        // Closing the draggable view stops whichever player is shown.
        stopPlayer();
    }
}
