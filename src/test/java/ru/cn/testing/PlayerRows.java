package ru.cn.testing;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.api.provider.cursor.ChannelCursor;

/** A channel without schedule and its one allowed location, for the provider stand-in. */
public final class PlayerRows {

    private PlayerRows() {
    }

    public static void channel(long channelId, String location) {
        RowsProvider.cursors.put(TvContentProviderContract.channel(channelId).getPath(), () -> {
            ChannelCursor cursor = new ChannelCursor();
            cursor.addRow(channelId, "First", null, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, null);
            return cursor;
        });
        RowsProvider.put(TvContentProviderContract.channelLocations(channelId),
                new String[]{"_id", "title", "location", "has_timeshift", "crop_x", "crop_y", "aspect_w", "aspect_h",
                        "stream_id", "territory_id", "contractor_id", "source_uri", "access", "allowed-till",
                        "no_ads_partner", "ad_tags", "timezone"},
                new Object[]{channelId, "First", location, 0, 0, 0, 16, 9, 1, 0, 0, null, "allowed", 0, 0, "", null});
    }
}
