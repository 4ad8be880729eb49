/*
 * Built from a platform track's info, keeping only its language and list position.
 */
package ru.dorvolio.player.androidplayer;

import android.media.MediaPlayer;

import ru.dorvolio.player.base.TrackInfo;

/**
 * A track of android.media.MediaPlayer with its position in getTrackInfo().
 */
public class AndroidTrackInfo extends TrackInfo {
    final int index;

    private AndroidTrackInfo(int index, String language) {
        super(0, language);
        this.index = index;
    }

    /**
     * The constructor is private, so this factory is the only way to build one.
     */
    static AndroidTrackInfo createTrackInfo(MediaPlayer.TrackInfo info, int index) {
        return new AndroidTrackInfo(index, info.getLanguage());
    }
}
