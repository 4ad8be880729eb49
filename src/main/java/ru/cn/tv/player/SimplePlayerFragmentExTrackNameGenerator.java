/*
 * Gives code that expects an ITrackSelector.TrackNameGenerator a way to reach
 * SimplePlayerFragmentEx's video track naming.
 */
package ru.cn.tv.player;

import ru.dorvolio.player.ITrackSelector;
import ru.dorvolio.player.base.TrackInfo;

/**
 * Stateless singleton that delegates video track naming to SimplePlayerFragmentEx.
 */
public final class SimplePlayerFragmentExTrackNameGenerator implements ITrackSelector.TrackNameGenerator {
    public static final SimplePlayerFragmentExTrackNameGenerator INSTANCE = new SimplePlayerFragmentExTrackNameGenerator();

    @Override
    public final String getName(TrackInfo trackInfo) {
        return SimplePlayerFragmentEx._lambda$getVideoTrackNameGenerator$7(trackInfo);
    }

    /**
     * The private constructor leaves INSTANCE as the only object, so callers reuse it.
     */
    private SimplePlayerFragmentExTrackNameGenerator() {}
}
