package ru.cn.tv.player;

import mt.LogC8E6D9;

import ru.dorvolio.player.ITrackSelector;
import ru.dorvolio.player.base.TrackInfo;

/**
 * Stateless singleton that delegates video track naming to SimplePlayerFragmentEx and passes each
 * generated name to LogC8E6D9.a before returning it.
 */
public final class SimplePlayerFragmentExTrackNameGenerator implements ITrackSelector.TrackNameGenerator {
    public static final SimplePlayerFragmentExTrackNameGenerator INSTANCE = new SimplePlayerFragmentExTrackNameGenerator();

    @Override
    public final String getName(TrackInfo trackInfo) {
        String name = SimplePlayerFragmentEx._lambda$getVideoTrackNameGenerator$7(trackInfo);
        LogC8E6D9.a(name);
        return name;
    }

    private SimplePlayerFragmentExTrackNameGenerator() {}
}
