/*
 * Loads channel and telecast data for the player from the TV content provider and exposes each
 * result as LiveData. Each private query builds a contract URI and runs it through the RxLoader.
 * The package-level load methods subscribe to those queries, deliver results on the main thread
 * and store them in the matching LiveData; channel locations are first converted from cursor rows
 * into MediaLocation objects. Subscriptions are registered with bind, while loadChannel, and
 * loadTelecast when asked, call unbindAll first. Purchase requests go straight to the router.
 */
package ru.cn.tv.player;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.annimon.stream.Stream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import ru.cn.api.iptv.replies.MediaLocation;
import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.mvvm.RxLoader;
import ru.cn.mvvm.view.RxViewModel;
import ru.cn.tv.mobile.Routable;

final class PlaybackViewModel extends RxViewModel {

    private final RxLoader loader;
    private final Routable router;

    /**
     * Holds converted locations, while the other four hold raw cursors exactly as the loader
     * delivers them.
     */
    private final MutableLiveData<List<MediaLocation>> channelLocations;
    private final MutableLiveData<Cursor> currentTelecast;
    private final MutableLiveData<Cursor> channel;
    private final MutableLiveData<Cursor> telecast;
    private final MutableLiveData<Cursor> telecastLocations;


    PlaybackViewModel(RxLoader loader, Routable router) {
        this.loader = loader;
        this.router = router;
        channel = new MutableLiveData<>();
        currentTelecast = new MutableLiveData<>();
        channelLocations = new MutableLiveData<>();
        telecast = new MutableLiveData<>();
        telecastLocations = new MutableLiveData<>();
    }

    private Observable<Cursor> channel(long channelId) {
        Uri uri = TvContentProviderContract.channel(channelId);
        return loader.query(uri);
    }

    private Observable<Cursor> channelLocations(long channelId) {
        Uri uri = TvContentProviderContract.channelLocations(channelId);
        return loader.query(uri);
    }

    private Observable<Cursor> currentTelecast(long channelId, long time) {
        Uri uri = TvContentProviderContract.telecastByTime(channelId, time);
        return loader.query(uri);
    }

    private Observable<Cursor> telecast(long telecastId) {
        Uri uri = TvContentProviderContract.telecastUri(telecastId);
        return loader.query(uri);
    }

    private Observable<Cursor> telecastLocations(long telecastId) {
        Uri uri = TvContentProviderContract.telecastLocationsUri(telecastId);
        return loader.query(uri);
    }

    LiveData<List<MediaLocation>> channelLocations() {
        return channelLocations;
    }

    LiveData<Cursor> currentTelecast() {
        return currentTelecast;
    }

    LiveData<Cursor> channel() {
        return channel;
    }

    LiveData<Cursor> telecast() {
        return telecast;
    }

    LiveData<Cursor> telecastLocations() {
        return telecastLocations;
    }

    void loadChannel(long channelId) {
        // Call this before the other channel loads, because it runs unbindAll over everything
        // bound earlier, including their subscriptions.
        unbindAll();
        bind(channel(channelId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(channel::setValue));
    }

    /**
     * Adds a binding without calling unbindAll, so it can run alongside the channel query.
     */
    void loadCurrentTelecast(long channelId, long time) {
        bind(currentTelecast(channelId, time)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(currentTelecast::setValue));
    }

    void loadTelecast(long telecastId, boolean keepOldSubscriptions) {
        // With keepOldSubscriptions false this runs unbindAll first, like loadChannel. Ids of zero
        // or below skip the query, so the telecast LiveData keeps its previous value.
        if (!keepOldSubscriptions)
            unbindAll();

        if (telecastId > 0) {
            bind(telecast(telecastId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(telecast::setValue));
        }
    }

    void loadTelecastLocations(long telecastId) {
        bind(telecastLocations(telecastId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(telecastLocations::setValue));

    }


    void loadChannelLocations(long channelId) {
        bind(channelLocations(channelId)
                .map(this::mapChannelLocations)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(channelLocations::setValue));
    }

    /**
     * Walks every row from the first, building one MediaLocation per row from named columns, then
     * closes the cursor, so it must not be used afterwards; an empty cursor yields an empty list.
     */
    private List<MediaLocation> mapChannelLocations(Cursor cursor) {
        List<MediaLocation> locations = new ArrayList<>();
        if (cursor.getCount() > 0) {

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                long channelId = cursor.getLong(cursor.getColumnIndex("_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String url = cursor.getString(cursor.getColumnIndex("location"));
                int hasTimeshift = cursor.getInt(cursor.getColumnIndex("has_timeshift"));
                int cropX = cursor.getInt(cursor.getColumnIndex("crop_x"));
                int cropY = cursor.getInt(cursor.getColumnIndex("crop_y"));
                float aspectW = cursor.getFloat(cursor.getColumnIndex("aspect_w"));
                float aspectH = cursor.getFloat(cursor.getColumnIndex("aspect_h"));

                MediaLocation channelLocation = new MediaLocation(url);
                channelLocation.channelId = channelId;
                channelLocation.title = title;
                // Integer flags count as true only when they equal exactly 1, e.g. 2 gives false.
                channelLocation.hasTimeshift = hasTimeshift == 1;
                channelLocation.cropX = cropX;
                channelLocation.cropY = cropY;
                channelLocation.streamId = (cursor.getLong(cursor.getColumnIndex("stream_id")));
                channelLocation.territoryId = (cursor.getLong(cursor.getColumnIndex("territory_id")));
                channelLocation.contractorId = (cursor.getLong(cursor.getColumnIndex("contractor_id")));

                channelLocation.aspectW = aspectW;
                channelLocation.aspectH = aspectH;
                channelLocation.sourceUri = (cursor.getString(cursor.getColumnIndex("source_uri")));
                // The access text must match the name of a MediaLocation.Access constant exactly.
                channelLocation.access = (MediaLocation.Access.valueOf(cursor.getString(cursor.getColumnIndex("access"))));
                channelLocation.allowedTill = (cursor.getInt(cursor.getColumnIndex("allowed-till")));
                channelLocation.noAdsPartner = (cursor.getInt(cursor.getColumnIndex("no_ads_partner")) == 1);
                channelLocation.adTags = parseAdTags(cursor);

                String timezoneOffset = cursor.getString(cursor.getColumnIndex("timezone"));
                // A null timezone column stays null; otherwise the text is parsed as a long, e.g.
                // "120" becomes 120.
                channelLocation.timezoneOffset = timezoneOffset != null ? Long.valueOf(timezoneOffset) : null;

                locations.add(channelLocation);
                Log.i("PlaybackViewModel", "Receive new location " + channelLocation.type.toString() +
                        " " + url +
                        " " + channelLocation.hasTimeshift +
                        " " + cropX + "%:" + cropY +
                        "% territory: " + channelLocation.territoryId);
                // Advancing here ends the loop once the last row has been read and the cursor
                // moves past it.
                cursor.moveToNext();
            }
        }
        cursor.close();
        return locations;
    }

    /**
     * Splits the comma-separated ad_tags text into longs, e.g. "12,7" gives [12, 7]. An empty
     * string gives an empty list, because splitting it would yield one empty token that
     * Long.valueOf rejects.
     */
    private List<Long> parseAdTags(Cursor cursor) {
        String adTags = cursor.getString(cursor.getColumnIndex("ad_tags"));
        if (adTags.isEmpty())
            return new ArrayList<>();

        return Stream.of(adTags.split(",")).map(Long::valueOf).toList();
    }

    /**
     * The purchase is handled entirely by the router; no state is kept here.
     */
    public void purchase(long channelId, long programId) {
        router.purchase(channelId, programId);
    }

    public void purchaseNoAds() {
        router.purchaseNoAds();
    }
}
