package ru.cn.tv.mobile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import ru.cn.draggableview.DraggableView;
import ru.cn.tv.mobile.telecast.TelecastInfoFragment;
import ru.cn.tv.player.FloatingPlayerFragmentBase;
import ru.cn.tv.player.SimplePlayerFragment;
import ru.cn.tv.player.SimplePlayerFragmentEx;

/**
 * The phone's floating player: the player on top, the playing telecast's info below. Play routes
 * wait until the player's view exists; the player's callbacks also go on to the host activity
 * when it listens for them.
 */
public class FloatingPlayerFragment extends FloatingPlayerFragmentBase
        implements SimplePlayerFragment.SimplePlayerFragmentListener, DraggableView.DraggableViewListener {

    private SimplePlayerFragmentEx player;
    private TelecastInfoFragment info;
    private Intent pending;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        player = new SimplePlayerFragmentEx();
        player.setListener(this);
        addFirstFragment(player, Color.BLACK);
        info = new TelecastInfoFragment();
        setSecondFragment(info);
        setDraggableListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        getChildFragmentManager().executePendingTransactions();
        if (pending != null) {
            play(pending);
        }
    }

    /** Plays a channel, telecast or movie route in the maximized player. */
    public void play(Intent request) {
        if (player == null || player.getView() == null) {
            pending = request;
            return;
        }
        pending = null;
        maximize(true);
        String action = request.getAction();
        if (Routable.ACTION_PLAY_CHANNEL.equals(action)) {
            player.playChannel(request.getLongExtra("channelId", 0), true);
        } else if (Routable.ACTION_PLAY_TELECAST.equals(action)) {
            player.playTelecast(request.getLongExtra("telecastId", 0), true);
        }
    }

    public SimplePlayerFragmentEx getPlayer() {
        return player;
    }

    @Override
    protected boolean canPlayerMinimize() {
        return player.canMinimize();
    }

    @Override
    public void stopPlayer() {
        player.stop();
    }

    private SimplePlayerFragment.SimplePlayerFragmentListener host() {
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
        player.onMaximize();
    }

    @Override
    public void minimized() {
        player.onMinimize();
    }

    @Override
    public void closed() {
        stopPlayer();
    }
}
