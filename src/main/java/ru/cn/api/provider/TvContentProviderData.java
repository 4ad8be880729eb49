/*
 * Serves TV channel, schedule, telecast-record, catalogue and user-data queries for a content
 * provider, keeping each in an in-memory cache and refilling the caches with blocking network
 * calls. Channel data flows from IPTV services and user playlists through location loading,
 * title-to-id mapping, per-channel location sorting, channel-info preloading, age and block
 * filtering and category grouping into channel lists, an id map and 1-based number maps. Channel
 * lookups such as getChannel and getChannels call updateChannelsIfExpire and then
 * updateFavouriteChannelsIfExpire, so the lists are rebuilt lazily after allowed-channel, age,
 * block-list or invalidate changes drop the channels expiry. Rubric pages, schedules, telecasts
 * and their record locations are cached per id and filled on demand. The constructor wires auth
 * token changes, account logins and the blocked-channels content URI into these caches.
 */
package ru.cn.api.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.inject.Inject;

import ru.cn.api.BaseAPI;
import ru.cn.api.ServiceLocator;
import ru.cn.api.allowed.AllowedChannels;
import ru.cn.api.catalogue.replies.CatalogueEpisodesItem;
import ru.cn.api.catalogue.replies.CatalogueItem;
import ru.cn.api.catalogue.replies.CatalogueMovieItem;
import ru.cn.api.catalogue.replies.CatalogueSeriesItem;
import ru.cn.api.catalogue.replies.CatalogueSeriesSelectionAttributes;
import ru.cn.api.catalogue.replies.Rubric;
import ru.cn.api.catalogue.replies.Rubricator;
import ru.cn.api.catalogue.replies.SelectionPage;
import ru.cn.api.catalogue.retrofit.CatalogueApi;
import ru.cn.api.experiments.Experiments;
import ru.cn.api.iptv.IptvLoader;
import ru.cn.api.iptv.replies.MediaLocation;
import ru.cn.api.medialocator.replies.Location;
import ru.cn.api.medialocator.replies.Rip;
import ru.cn.api.medialocator.replies.RipPart;
import ru.cn.api.medialocator.replies.SourceReply;
import ru.cn.api.medialocator.replies.SourcesReply;
import ru.cn.api.medialocator.replies.Vod;
import ru.cn.api.medialocator.replies.VodSourceReply;
import ru.cn.api.medialocator.replies.VodSourcesReply;
import ru.cn.api.medialocator.retrofit.MediaLocatorApi;
import ru.cn.api.parental.BlockedChannelProviderContract;
import ru.cn.api.registry.replies.APIVersion;
import ru.cn.api.registry.replies.Contractor;
import ru.cn.api.registry.replies.Service;
import ru.cn.api.registry.replies.TerritoriesList;
import ru.cn.api.registry.replies.Territory;
import ru.cn.api.registry.replies.WhereAmI;
import ru.cn.api.registry.retrofit.RegistryApi;
import ru.cn.api.tv.TitlesRequest;
import ru.cn.api.tv.replies.ChannelInfo;
import ru.cn.api.tv.replies.ChannelInfoResponse;
import ru.cn.api.tv.replies.DateTime;
import ru.cn.api.tv.replies.Telecast;
import ru.cn.api.tv.replies.TelecastsResponse;
import ru.cn.api.tv.retrofit.MediaGuideApi;
import ru.cn.api.userdata.UserData;
import ru.cn.api.userdata.elementclasses.BookmarkClass;
import ru.cn.api.userdata.elementclasses.CatalogueItemClass;
import ru.cn.data.RubricatorRepository;
import ru.cn.domain.CompositeComparator;
import ru.cn.domain.TrackPriorities;
import ru.cn.domain.statistics.AnalyticsManager;
import ru.cn.utils.Utils;
import ru.dorvolio.auth.Auth;
import ru.dorvolio.auth.ContractorAuth;
import ru.dorvolio.auth.data.Account;
import ru.dorvolio.httpclient.HttpException;
import ru.dorvolio.monad.Option;

import timber.log.Timber;

import toothpick.Scope;
import toothpick.Toothpick;

public class TvContentProviderData {
    private static String LOGTAG = "TvContentProviderData";

    private final Context context;
    private final AllowedChannels allowedChannels;

    private CacheUtils cacheUtils = new CacheUtils();
    /**
     * Ids of favourite channels; a favourite saved by title resolves to the id of a loaded
     * main-list channel with that title.
     */
    private Set<Long> favouritesIds = new LinkedHashSet<>();
    private Set<Long> blockedIds = new LinkedHashSet<>();
    /**
     * User-data entry for each favourite id, kept so the same entry can be passed back to UserData
     * on deletion.
     */
    private LongSparseArray<CatalogueItemClass> favouriteObjects = new LongSparseArray<>();
    /**
     * Title to guide id from infosByTitles, so later loads do not ask again for titles already
     * resolved.
     */
    private Map<String, Long> titleToIdMapping = new HashMap<>();
    /**
     * Every channel that passed filtering by id, including adult and intersection channels;
     * non-positive ids are synthetic ones from channelIdOfLocation.
     */
    private LongSparseArray<Channel> channelsMap = new LongSparseArray<>();
    // полный список каналов, в том числе и нецензурных
    private List<Channel> allChannelsList = new ArrayList<>();

    /**
     * Main list after grouping: adult and intersection channels are left out, HD channels stay in.
     */
    private List<Channel> channelsList = new ArrayList<>();
    private List<Channel> pornoChannelsList = new ArrayList<>();
    private List<Channel> favouriteChannelsList = new ArrayList<>();
    private List<Channel> hdChannelsList = new ArrayList<>();
    private List<Channel> intersectionsChannelsList = new ArrayList<>();

    /**
     * Last successful location list per IPTV service, used by getLocations when a later load
     * fails.
     */
    private Map<Service, List<MediaLocation>> iptvLocations = new HashMap<>();
    /**
     * Maps 1-based numbers to main-list channels; the porno and intersection maps number their own
     * lists from 1.
     */
    private SparseArray<Channel> channelsNumberMap = new SparseArray<>();
    private SparseArray<Channel> intersectionsNumberMap = new SparseArray<>();
    private SparseArray<Channel> pornoNumberMap = new SparseArray<>();
    private LongSparseArray<List<Rubric>> relatedRubricCache = new LongSparseArray<>();
    /**
     * Channel id to territory id to channel info; infos fetched without a territory are stored
     * under territory 0.
     */
    private LongSparseArray<LongSparseArray<ChannelInfo>> channelsInfoMap = new LongSparseArray<>();
    /**
     * Schedules by channel id and then territory id, created empty on first lookup.
     */
    private LongSparseArray<LongSparseArray<Schedule>> scheduleCache = new LongSparseArray<>();
    /**
     * Telecasts by id, gathered from schedule, current-telecast and single-telecast requests.
     */
    private LongSparseArray<Telecast> telecastsMap = new LongSparseArray<>();
    /**
     * Rubric id to sort order to paged result; a null order is stored under the empty key.
     */
    private LongSparseArray<HashMap<String, RubricTelecastCacheObj>> rubricOptionTelecastsMap
            = new LongSparseArray<>();
    /**
     * Record location of a past telecast by telecast id, filled whenever records are loaded.
     */
    private LongSparseArray<TelecastLocationInfo> telecastLocations = new LongSparseArray<>();

    /**
     * Territory id to timezone from the registry; read by the location comparator and copied onto
     * each location.
     */
    private Map<Long, Long> timezones = new HashMap<>();

    /**
     * Playlist URL to title; null means not loaded yet, and every user goes through
     * updateUserPlaylists first.
     */
    private Map<String, String> userPlaylistsMap = null;
    /**
     * Contractor ids whose next IPTV load bypasses the server cache, each used once.
     */
    private Set<Long> ignoreServerCache = new HashSet<>();
    private String pinCodeCache = null;

    /**
     * Highest allowed age restriction; -1 turns off both the age filter and the block list.
     */
    private int age = -1;

    private Map<Long, List<Movie>> movies = new HashMap<>();
    private Map<Long, List<Series>> seriesList = new HashMap<>();
    private Map<Long, Map<Integer, List<SeriesEpisode>>> seriesEpisodes = new HashMap<>();

    @Inject
    RubricatorRepository rubricatorRepo;

    public TvContentProviderData(Context context) {
        this.context = context;
        this.allowedChannels = new AllowedChannels(context);
        Scope scope = Toothpick.openScope(context.getApplicationContext());
        Toothpick.inject(this, scope);
        // After the first token is skipped, each new access token triggers an update on the
        // channels URI so that observers reload.
        tokenChanges().subscribe((String token) -> {
            Uri channelsUri = TvContentProviderContract.channels();
            context.getContentResolver().update(channelsUri, null, null, null);
        });

        // Login tracking fires only for an account that differs by username from the previous one.
        accountChanges().subscribe(account -> trackLogin(account));
        final Uri uri = BlockedChannelProviderContract.blockedChannelsUri();
        final ContentResolver resolver = context.getContentResolver();
        // The block list is read once here and again on every change of the blocked-channels URI;
        // each read drops the channels cache.
        Cursor cursor = resolver.query(uri, null, null, null, null);
        blockedChannels(cursor);
        resolver.registerContentObserver(BlockedChannelProviderContract.blockedChannelsUri(),
                true, new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        super.onChange(selfChange);
                        final Cursor cursor = resolver.query(uri, null, null, null, null);
                        blockedChannels(cursor);
                    }
                });
    }

    /**
     * Expects a numeric "id" in values; a missing one fails when it is unboxed to long.
     */
    public boolean addAllowedChannel(ContentValues values) {
        long id = values.getAsLong("id");
        // The age filter reads the allowed channels when the list is rebuilt.
        cacheUtils.deleteCacheExpireTime(CacheUtils.CacheName.channels);
        return allowedChannels.insert(id);
    }

    /**
     * Channels with a positive guide id are saved by id in the "channels" catalogue; ids of zero
     * or below are synthetic, so they are saved by title in "channels-by-titles" and matched by
     * title again on reload. For example id 101 is stored as "101", while id -42 is stored under
     * the channel's title. Local sets and the favourite list change only when UserData reports
     * success.
     */
    public boolean addFavouriteChannel(long id) throws Exception {
        updateFavouriteChannelsIfExpire();
        updateChannelsIfExpire();

        Channel channel = channelsMap.get(id);
        CatalogueItemClass cic = new CatalogueItemClass();

        String catalogueItemId;

        if (id > 0) {
            catalogueItemId = String.valueOf(id);
        } else {
            catalogueItemId = channel.title;
        }

        cic.catalogue_item_id = catalogueItemId;
        cic.catalogue_id = id > 0 ? "channels" : "channels-by-titles";

        if (UserData.addFavoriteChannel(context, cic)) {
            favouritesIds.add(id);
            favouriteObjects.put(id, cic);
            buildFavouriteChannelsList();
            return true;
        }

        return false;
    }

    /**
     * Clears the stored pin before adding the new one; the cached pin changes only when the add
     * succeeds.
     */
    public boolean addPinCode(String pin_code) throws Exception {
        UserData.clearPin();

        if (UserData.addPinCode(pin_code)) {
            pinCodeCache = pin_code;
            return true;
        }

        return false;
    }

    /**
     * Reads the pin from user data on the first call and keeps the first entry; when no pin exists
     * the cache stays null and is looked up again next time.
     */
    public String getPinCode() throws Exception {
        if (pinCodeCache == null) {
            List<CatalogueItemClass> pinCode = UserData.getPinCode();
            if (pinCode.size() > 0) {
                pinCodeCache = pinCode.get(0).catalogue_item_id;
            }
        }
        return pinCodeCache;
    }

    /**
     * The playlist is saved in user data first; the local map is loaded if needed and then given
     * the location → title entry.
     */
    public boolean addUserPlaylist(ContentValues values) throws Exception {
        if (UserData.addUserPlaylist(values.getAsString("title"), values.getAsString("location"))) {
            if (userPlaylistsMap == null) {
                updateUserPlaylists();
            }
            userPlaylistsMap.put(values.getAsString("location"), values.getAsString("title"));
            return true;
        }
        return false;
    }

    /**
     * The title is updated in user data first; the local map is patched only on success.
     */
    public boolean updateUserPlaylist(String playlist_url, ContentValues values) throws Exception {
        String title = values.getAsString("title");
        if (UserData.updateUserPlaylist(title, playlist_url)) {
            if (userPlaylistsMap == null) {
                updateUserPlaylists();
            }
            userPlaylistsMap.put(playlist_url, title);
            return true;
        }
        return false;
    }

    /**
     * Returns the cached map itself, not a copy, loading it on first use.
     */
    public Map<String, String> getUserPlayists() throws Exception {
        if (userPlaylistsMap == null) {
            updateUserPlaylists();
        }
        return userPlaylistsMap;
    }

    /**
     * Rebuilds the URL → title map in place; a null reply leaves it empty but non-null, so it is
     * not loaded again until invalidate resets it.
     */
    private void updateUserPlaylists() throws Exception {
        if (userPlaylistsMap == null) {
            userPlaylistsMap = new HashMap<>();
        } else {
            userPlaylistsMap.clear();
        }

        List<BookmarkClass> playlists = UserData.getUserPlaylists();
        if (playlists == null) {
            return;
        }

        for (BookmarkClass bc : playlists) {
            userPlaylistsMap.put(bc.bookmark_url, bc.bookmark_title);
        }
    }

    /**
     * Purchases are allowed only for a positive contractor id whose supported office idioms
     * include the current device kind, TV or mobile.
     */
    public boolean allowPurchases(long contractor_id) {
        boolean allow = false;
        if (contractor_id > 0) {
            Contractor contractor = ServiceLocator.getContractor(contractor_id);
            if (Utils.isTV()) {
                allow = contractor.supportedOfficeIdioms.contains(Contractor.SupportedOfficeIdioms.TV);
            } else {
                allow = contractor.supportedOfficeIdioms.contains(Contractor.SupportedOfficeIdioms.MOBILE);
            }
        }
        return allow;
    }

    /**
     * Each where argument must parse as a long; a non-numeric value throws NumberFormatException
     * before anything changes. Removal drops the channels cache so the age filter runs again on
     * the next access.
     */
    public boolean delAllowedChannel(String[] whereArgs) {
        if (whereArgs == null) {
            return false;
        }

        List<Long> ids = Stream.of(whereArgs)
                .map(id -> Long.valueOf(id))
                .toList();

        cacheUtils.deleteCacheExpireTime(CacheUtils.CacheName.channels);
        return allowedChannels.removeAll(ids);
    }

    /**
     * Refreshes both caches first so favouriteObjects holds the entry to delete; local state
     * changes only when the deletion succeeds.
     */
    public boolean delFavouriteChannel(long id) throws Exception {
        updateFavouriteChannelsIfExpire();
        updateChannelsIfExpire();

        CatalogueItemClass cic = favouriteObjects.get(id);
        if (UserData.delFavoriteChannel(context, cic)) {
            favouritesIds.remove(id);
            favouriteObjects.remove(id);
            buildFavouriteChannelsList();
            return true;
        }

        return false;
    }

    public boolean delUserPlaylist(String playlist_url) throws Exception {
        if (UserData.delUserPlaylist(playlist_url)) {
            if (userPlaylistsMap == null) {
                updateUserPlaylists();
            }
            userPlaylistsMap.remove(playlist_url);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resolves each allowed id through getChannel, dropping ids that throw or are not among the
     * loaded channels.
     */
    public List<Channel> getAllowedChannels() {
        return Stream.of(allowedChannels.ids())
                .map(id -> {
                    try {
                        return getChannel(id);
                    } catch (Exception e) {
                        return null;
                    }
                })
                .withoutNulls()
                .toList();
    }

    /**
     * Reads only the cache; ids with no cached location are left out of the result.
     */
    public LongSparseArray<TelecastLocationInfo> getCachedLocations(long... ids) {
        LongSparseArray<TelecastLocationInfo> result = new LongSparseArray<>();
        for (long id : ids) {
            TelecastLocationInfo info = telecastLocations.get(id);
            if (info != null) {
                result.put(id, info);
            }
        }
        return result;
    }

    /**
     * Refreshes the channel and favourite caches and then looks the id up; a channel removed by
     * filtering gives null.
     */
    public Channel getChannel(long id) throws Exception {
        updateChannelsIfExpire();
        updateFavouriteChannelsIfExpire();
        return channelsMap.get(id);
    }

    /**
     * Looks the id up without any refresh.
     */
    public Channel getChannelFromCache(long id) {
        return channelsMap.get(id);
    }

    /**
     * Numbers are 1-based within each list and are read without refresh; category must be
     * non-null, and any category other than these two uses the main list's numbers.
     */
    public Channel getChannelByNumber(Integer number, String category) {
        if (category.equals("intersections")) {
            return intersectionsNumberMap.get(number);
        }
        if (category.equals("porno")) {
            return pornoNumberMap.get(number);
        }
        return channelsNumberMap.get(number);
    }

    /**
     * Territory 0 stands for the territory of the channel's first location after sorting.
     */
    public Telecast getCurrentTelecast(long channel_id, long territory_id)
            throws Exception {
        if (territory_id == 0) {
            territory_id = this.getChannel(channel_id).locations.get(0).territoryId;
        }

        // Fetches the current telecast only when the schedule has none, then reads it back from
        // the schedule.
        updateCurrentTelecastIfNeed(channel_id, territory_id);
        return getStoredCurrentTelecast(channel_id, territory_id, true);
    }

    /**
     * Uses a page size of 35.
     */
    public RubricTelecastCacheObj getRubricItems(long rubric_id, String order) throws Exception {
        return getRubricItems(rubric_id, order, 35);
    }

    /**
     * Reuses the cached result for this rubric and order while it is at most 1200 seconds old;
     * otherwise it reloads from the first page. For example, an entry reset at second 1000 is
     * reused up to second 2200 and refetched at 2201. A rubric never seen before starts its first
     * page without dropping anything.
     */
    public RubricTelecastCacheObj getRubricItems(long rubric_id, String order, int limit) throws Exception {
        HashMap<String, RubricTelecastCacheObj> cacheMap = rubricOptionTelecastsMap.get(rubric_id);
        if (cacheMap == null) {
            return getMoreRubricItems(rubric_id, order, limit);
        }

        RubricTelecastCacheObj cacheObj = cacheMap.get(cacheKey(order));
        long currTime = System.currentTimeMillis() / 1000;
        // закешированные элементы рубрики живут 20 минут
        if (cacheObj != null && cacheObj.telecasts != null && currTime - cacheObj.cacheExpireTime <= 1200) {
            return cacheObj;
        }

        return getMoreRubricTelecasts(rubric_id, order, true, limit);
    }

    public RubricTelecastCacheObj getMoreRubricItems(long rubric_id, String order) throws Exception {
        return getMoreRubricItems(rubric_id, order, 35);
    }

    /**
     * Appends the next page to the cached result for this rubric and order.
     */
    public RubricTelecastCacheObj getMoreRubricItems(long rubric_id, String order, int limit) throws Exception {
        return getMoreRubricTelecasts(rubric_id, order, false, limit);
    }

    /**
     * A null order shares the empty key, so unordered requests share one cache entry.
     */
    private String cacheKey(String order) {
        return order == null ? "" : order;
    }

    /**
     * Loads one catalogue page and merges it into the cache entry for the rubric and order. With
     * dropCache, or before any page exists, the telecast list and ordered content are reset and
     * the entry is stored; otherwise the skip equals the items already in orderedContent, so each
     * call fetches the next page. Items are split by guide type, and orderedContent keeps them in
     * catalogue order for resolveOrderedIds. Any failure after the reset is printed, and the
     * partly filled entry is still returned.
     */
    public RubricTelecastCacheObj getMoreRubricTelecasts(long rubric_id, String order, boolean dropCache, int limit) throws Exception {
        HashMap<String, RubricTelecastCacheObj> cacheMap = rubricOptionTelecastsMap.get(rubric_id);
        if (cacheMap == null) cacheMap = new HashMap<>();

        String key = cacheKey(order);
        RubricTelecastCacheObj cacheObj = cacheMap.get(key);
        List<Telecast> telecasts = cacheObj != null ? cacheObj.telecasts : null;

        if (cacheObj == null) {
            cacheObj = new RubricTelecastCacheObj();
        }
        int skip = 0;

        if (dropCache || telecasts == null) {
            telecasts = new ArrayList<>();
            cacheObj.telecasts = telecasts;
            cacheObj.orderedContent.clear();

            // Records when the entry was reset; getRubricItems measures the entry's age from this
            // value.
            cacheObj.cacheExpireTime = System.currentTimeMillis() / 1000;
            cacheMap.put(key, cacheObj);
            rubricOptionTelecastsMap.put(rubric_id, cacheMap);
        } else {
            // Every kind of item counts toward the skip; for example, two earlier pages of 35 give
            // skip 70.
            skip = cacheObj.orderedContent.size();
        }

        try {
            CatalogueApi catalogue = ServiceLocator.catalogue();
            SelectionPage<CatalogueItem> selectionPage = (SelectionPage<CatalogueItem>)
                    catalogue.items(rubric_id, limit, skip, order).blockingGet();

            // Marks the end when this page reaches the total: skipped 70 plus limit 35 gives 105,
            // which is at least a total of 100.
            if ((selectionPage.itemsSkipped + limit) >= selectionPage.totalCount) {
                cacheObj.noMoreData = true;
            }

            List<Long> telecastIds = new ArrayList<>();
            List<Long> channelIds = new ArrayList<>();
            List<Long> movieIds = new ArrayList<>();
            List<Long> seriesIds = new ArrayList<>();
            Map<Long, Integer> viewsCounts = new HashMap<>();

            // Items of other guide types are ignored and get no slot in orderedContent.
            for (CatalogueItem item : selectionPage.items) {
                if (item.guideType == CatalogueItem.MediaGuideType.FRAGMENT) {
                    telecastIds.add(item.id);
                    cacheObj.orderedContent.put(item.id, new ContentInfo(ContentType.TELECAST));

                    // View counts are kept only for telecast items that carry selection
                    // attributes.
                    if (item.selectionAttributes != null) {
                        viewsCounts.put(item.id, item.selectionAttributes.viewsCount);
                    }
                } else if (item.guideType == CatalogueItem.MediaGuideType.CHANNEL) {
                    channelIds.add(item.id);
                    cacheObj.orderedContent.put(item.id, new ContentInfo(ContentType.CHANNEL));
                } else if (item.guideType == CatalogueItem.MediaGuideType.MOVIE) {
                    movieIds.add(item.id);
                    cacheObj.orderedContent.put(item.id, new ContentInfo(ContentType.MOVIE));
                } else if (item.guideType == CatalogueItem.MediaGuideType.SERIES
                        || item.guideType == CatalogueItem.MediaGuideType.TV_SHOW) {
                    seriesIds.add(item.id);
                    cacheObj.orderedContent.put(item.id, new ContentInfo(ContentType.SERIES));
                }
            }

            // The movies and series lists are replaced with this page's items rather than appended
            // to.
            cacheObj.moviesList = loadMoviesById(movieIds);
            cacheObj.seriesList = loadSeriesById(seriesIds);

            // Channel items are matched against both the main list and the intersection list; the
            // adult list is not searched.
            List<Channel> allChannels = getChannels(null);
            for (Channel chan : allChannels) {
                if (channelIds.contains(chan.channelId)) {
                    cacheObj.channels.add(chan);
                }
            }

            List<Channel> intersectionChannels = getIntersectionsChannels();
            for (Channel chan : intersectionChannels) {
                if (channelIds.contains(chan.channelId)) {
                    cacheObj.channels.add(chan);
                }
            }

            // A page without telecasts skips the record and guide requests.
            if (telecastIds.isEmpty()) {
                resolveOrderedIds(cacheObj);
                return cacheObj;
            }

            // Record locations are requested from every media locator before the telecast details
            // are fetched.
            LongSparseArray<TelecastLocationInfo> locations = loadRecords(telecastIds);
            MediaGuideApi mediaGuide = ServiceLocator.mediaGuide();

            String telecastIdsString = TextUtils.join(",", telecastIds);
            List<Telecast> tl = ((TelecastsResponse) mediaGuide
                    .telecasts(telecastIdsString).blockingGet()).telecasts;
            if (tl == null) {
                resolveOrderedIds(cacheObj);
                return cacheObj;
            }

            List<Long> noChannelInfoIds = new ArrayList<>();
            // A telecast's location is cached and its view count set only when a record was found;
            // a telecast with no view count gets 0.
            for (Telecast t : tl) {
                TelecastLocationInfo info = locations.get(t.id);
                if (info != null) {
                    telecastLocations.put(t.id, info);

                    if (viewsCounts.size() > 0) {
                        t.viewsCount = viewsCounts.containsKey(t.id) ? viewsCounts.get(t.id) : 0;
                    } else {
                        t.viewsCount = 0;
                    }
                }

                // When channel infos are cached, each telecast's channel is checked for a stored
                // info in its first or second territory entry; channels with neither are fetched
                // below.
                if (channelsInfoMap.size() > 0) {
                    LongSparseArray<ChannelInfo> cInfos = channelsInfoMap.get(t.channel.channelId);
                    ChannelInfo cInfo = null;
                    if (cInfos != null) {
                        cInfo = cInfos.valueAt(0);

                        if (cInfo == null && cInfos.size() > 1) {
                            cInfo = cInfos.valueAt(1);
                        }
                    }

                    if (cInfo == null) {
                        noChannelInfoIds.add(t.channel.channelId);
                    }
                }
            }

            // These infos are fetched without a territory and stored under territory 0; a failure
            // only skips this step.
            if (noChannelInfoIds.size() > 0) {
                try {
                    String channelIdsString = TextUtils.join(",", noChannelInfoIds);
                    List<ChannelInfo> infos = ((ChannelInfoResponse) mediaGuide.channelsInfo(
                            channelIdsString,
                            "title,logoURL,hasSchedule,ageRestriction,categories,rubrics",
                            null
                    ).blockingGet()).list;

                    for (ChannelInfo channelInfo : infos) {
                        _saveChannelInfo(channelInfo, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Telecasts are appended, so later pages extend the same list.
            telecasts.addAll(tl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        resolveOrderedIds(cacheObj);
        return cacheObj;
    }

    /**
     * Returns a cached telecast, or fetches it by id and caches it; ids of zero or below and an
     * unavailable guide give null, and only HTTP or parse failures are swallowed.
     */
    public Telecast getTelecastItem(long telecast_id) throws Exception {
        if (telecast_id <= 0) {
            return null;
        }
        Telecast telecast = telecastsMap.get(telecast_id);
        if (telecast == null) {
            try {
                MediaGuideApi api = ServiceLocator.mediaGuide();
                if (api == null) {
                    return null;
                }
                String idString = String.valueOf(telecast_id);

                TelecastsResponse response = (TelecastsResponse) api.telecasts(idString).blockingGet();
                if (response.telecasts != null && !response.telecasts.isEmpty()) {
                    telecast = response.telecasts.get(0);
                }
                if (telecast != null) {
                    telecastsMap.append(telecast_id, telecast);
                }
            } catch (HttpException | BaseAPI.ParseException e) {
                e.printStackTrace();
                telecast = null;
            }
        }
        return telecast;
    }

    /**
     * Looks in the schedule already cached first; on a miss it loads the schedule around the day
     * that contains time, which is given in epoch seconds.
     */
    public Telecast getTelecastItemByTime(long channel_id, long time, long territory_id) throws Exception {
        if (territory_id == 0) {
            territory_id = getChannel(channel_id).locations.get(0).territoryId;
        }

        Telecast telecast = getSchedule(channel_id, territory_id).find(time);
        if (telecast != null) {
            return telecast;
        }

        Calendar date = Utils.getCalendar();
        date.setTimeInMillis(1000L * time);
        Schedule schedule = getSchedule(channel_id, territory_id, date);
        if (schedule == null) {
            return null;
        }
        return schedule.find(time);
    }

    /**
     * Fetches the current telecasts of all channels in one request and stores each one in
     * telecastsMap and in its channel's schedule; a request failure gives an empty list. Channels
     * with no current telecast add nothing, so the result can be shorter than channel_ids.
     */
    public List<Telecast> getCurrentTelecasts(List<Long> channel_ids, long territory_id)
            throws Exception {
        List<Telecast> result = new ArrayList<>();
        MediaGuideApi api = ServiceLocator.mediaGuide();
        if (api == null) {
            return result;
        }
        List<ChannelInfo> infos;
        try {
            String idString = TextUtils.join(",", channel_ids);
            infos = ((ChannelInfoResponse) api.channelsInfo(
                    idString, "currentTelecast", territory_id
            ).blockingGet()).list;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }

        for (ChannelInfo info : infos) {
            Telecast telecast = info.currentTelecast;

            if (telecast != null) {
                // The reply may lack the channel; it is filled from the info so that later lookups
                // by channel work.
                if (telecast.channel == null) {
                    telecast.channel = new Telecast.Channel();
                    telecast.channel.channelId = info.channelId;
                }

                telecastsMap.append(telecast.id, telecast);
                getSchedule(info.channelId, territory_id).setCurrentTelecast(telecast);
                result.add(telecast);
            }
        }

        return result;
    }

    /**
     * Returns a copy of the requested list: null means the main list, "all_mobile" the unfiltered
     * list, and an unknown category gives null.
     */
    public List<Channel> getChannels(String category) throws Exception {
        updateChannelsIfExpire();
        updateFavouriteChannelsIfExpire();

        if (category == null) {
            return new ArrayList<>(channelsList);
        }

        if (category.equals("hd")) {
            return new ArrayList<>(hdChannelsList);
        } else if (category.equals("porno")) {
            return new ArrayList<>(pornoChannelsList);
        } else if (category.equals("intersections")) {
            return new ArrayList<>(intersectionsChannelsList);
        } else if (category.equals("favourite")) {
            return new ArrayList<>(favouriteChannelsList);
        } else if (category.equals("all_mobile")) {
            return new ArrayList<>(allChannelsList);
        }
        return null;
    }

    /**
     * Returns the first channel after channel_id that has no denied location, wrapping to the
     * start; id 0 gives the first channel whatever its access, and null means no channel
     * qualifies. For example, with channels A, B, C and B current, C is tried first, then A, B and
     * C from the start.
     */
    public Channel getNextChannel(long channel_id, boolean favourite) throws Exception {
        updateChannelsIfExpire();
        updateFavouriteChannelsIfExpire();

        List<Channel> channels = favourite ? getFavouriteChannels() : getChannels(null);
        if (channels.size() == 0) {
            return null;
        }

        int size = channels.size();
        if (channel_id == 0) {
            return channels.get(0);
        }

        int index;
        for (index = 0; index < size && channels.get(index).channelId != channel_id; index++) {
        }

        // ищем следующий доступный канал до конца списка
        for (int i = (index + 1) % size; i < size; i++) {
            Channel channel = channels.get(i);
            boolean denied = false;
            // A single denied location is enough to skip the channel.
            for (MediaLocation location : channel.locations) {
                if (location.access == MediaLocation.Access.denied) {
                    denied = true;
                    break;
                }
            }
            if (!denied) {
                return channel;
            }
        }

        // иначе первый доступный с начала списка
        for (int i = 0; i < size; i++) {
            Channel channel = channels.get(i);
            boolean denied = false;
            for (MediaLocation location : channel.locations) {
                if (location.access == MediaLocation.Access.denied) {
                    denied = true;
                    break;
                }
            }
            if (!denied) {
                return channel;
            }
        }

        return null;
    }

    /**
     * Mirrors getNextChannel: id 0, or an id not in the list, gives the last channel; otherwise it
     * scans backward from the previous index, then from the end. For example, with the first of
     * three channels current, the scan starts at index (0 - 1 + 3) % 3 = 2.
     */
    public Channel getPrevChannel(long channel_id, boolean favourite) throws Exception {
        updateChannelsIfExpire();
        updateFavouriteChannelsIfExpire();

        List<Channel> channels = favourite ? getFavouriteChannels() : getChannels(null);
        if (channels.size() == 0) {
            return null;
        }

        int size = channels.size();
        if (channel_id == 0) {
            return channels.get(size - 1);
        }

        int index;
        for (index = 0; index < size && channels.get(index).channelId != channel_id; index++) {
        }
        if (index == size) {
            return channels.get(size - 1);
        }

        // ищем предыдущий доступный канал до начала списка
        for (int i = (index - 1 + size) % size; i >= 0; i--) {
            Channel channel = channels.get(i);
            boolean denied = false;
            for (MediaLocation location : channel.locations) {
                if (location.access == MediaLocation.Access.denied) {
                    denied = true;
                    break;
                }
            }
            if (!denied) {
                return channel;
            }
        }

        // иначе последний доступный с конца списка
        for (int i = size - 1; i >= 0; i--) {
            Channel channel = channels.get(i);
            boolean denied = false;
            for (MediaLocation location : channel.locations) {
                if (location.access == MediaLocation.Access.denied) {
                    denied = true;
                    break;
                }
            }
            if (!denied) {
                return channel;
            }
        }

        return null;
    }

    /**
     * Returns the previous and next neighbours of a telecast. For a loaded channel id, neighbours
     * come from the schedule of the telecast's day: the previous one is found 5 seconds before the
     * start and the next one at the end. For example, a 3600-second show starting at second 72000
     * looks up 71995 and 75600. Any other id is treated as a rubric, and for a stories rubric the
     * neighbours are the nearest telecasts with cached locations in that rubric's first cached
     * entry.
     */
    public Telecast[] getNavigationItems(long channel_id, long telecast_id) throws Exception {
        Telecast prev = null;
        Telecast next = null;

        Channel channel = getChannel(channel_id);
        if (channel != null) {// Навигация для телепрограмм
            long territory_id = channel.locations.get(0).territoryId;
            Telecast item = getTelecastItem(telecast_id);
            if (item == null) {
                return new Telecast[]{null, null};
            }
            Calendar c = item.date.toCalendar();
            Schedule schedule = getSchedule(channel_id, territory_id, c);
            if (schedule == null) {
                return new Telecast[]{null, null};
            }
            prev = schedule.find(item.date.toSeconds() - 5);
            next = schedule.find(item.date.toSeconds() + item.duration);

            // Loads record locations for whichever neighbours have already ended.
            updateTelecastLocations(prev, next);
        } else {// Юзкейс для роликов
            Rubricator rubricator = rubricatorRepo.data().blockingFirst();
            Rubric rubric = rubricator.findById(channel_id);

            if (rubric != null) {
                if (rubric.uiHint != null && rubric.uiHint == Rubric.UiHintType.STORIES) {
                    HashMap<String, RubricTelecastCacheObj> map = rubricOptionTelecastsMap.get(channel_id);
                    if (map != null) {
                        // Walks up to the target, remembering the last earlier telecast that has a
                        // cached location.
                        for (Telecast telecast : map.values().iterator().next().telecasts) {
                            TelecastLocationInfo info = telecastLocations.get(telecast.id);
                            if (telecast.id == telecast_id) {
                                break;
                            } else if (info != null) {
                                prev = telecast;
                            }
                        }

                        boolean found = false;
                        // Then takes the first later telecast that has a cached location.
                        for (Telecast telecast : map.values().iterator().next().telecasts) {
                            TelecastLocationInfo info = telecastLocations.get(telecast.id);
                            if (found && info != null) {
                                next = telecast;
                                break;
                            } else if (telecast.id == telecast_id) {
                                found = true;
                            }
                        }

                        // If the target is not in the page, no previous item is returned either.
                        if (!found) {
                            prev = null;
                        }
                    }
                }
            }
        }

        // A previous item is kept only if it has a record location.
        if (prev != null) {
            if (telecastLocations.get(prev.id) == null) {
                prev = null;
            }
        }

        // A next item without a record is kept only while it is on air, starting before now and
        // ending after now. For example, with now at 1000, a telecast starting at 900 and lasting
        // 200 is kept, while one starting at 1000 is dropped.
        if (next != null) {
            if (telecastLocations.get(next.id) == null) {
                long currTime = System.currentTimeMillis() / 1000;
                long startTime = next.date.toSeconds();

                if (startTime >= currTime || (startTime + next.duration) <= currTime) {
                    next = null;
                }
            }
        }

        return new Telecast[]{prev, next};
    }

    public Contractor getContractor(long contractor_id) {
        return ServiceLocator.getContractor(contractor_id);
    }

    /**
     * Returns a copy, refreshed like the other channel lists.
     */
    List<Channel> getFavouriteChannels() throws Exception {
        updateChannelsIfExpire();
        updateFavouriteChannelsIfExpire();
        return new ArrayList<>(favouriteChannelsList);
    }

    /**
     * Returns the dates whose schedule can be browsed, from seven days back to three days ahead,
     * or to one day ahead for intersection channels, each with the device's raw offset in seconds.
     * For example, CNT 3 gives 11 dates, from today−7 to today+3. Gives null when the channel info
     * is missing or has no schedule.
     */
    public List<DateTime> getChannelDates(long channel_id) throws Exception {
        Channel channel = getChannel(channel_id);
        long territory_id = channel.locations.get(0).territoryId;
        ChannelInfo info = getStoredChannelInfo(channel_id, territory_id);

        if (info == null) {
            info = getChannelInfo(channel_id, territory_id);
        }

        if (info == null || info.hasSchedule == 0) {
            return null;
        }

        TimeZone tz = TimeZone.getDefault();
        // The raw offset leaves out daylight saving time.
        int offset = tz.getRawOffset() / 1000;

        int CNT = 3;
        if (intersectionsChannelsList.contains(channel)) {
            CNT = 1;
        }
        Calendar today = Utils.getCalendar();
        today.add(Calendar.DATE, -7);

        List<DateTime> result = new ArrayList<>(8 + CNT);

        for (int i = 0; i < CNT + 8; i++) {
            DateTime dt = new DateTime();

            dt.year = today.get(Calendar.YEAR);
            // Calendar months are 0-based; the months stored here are 1-based.
            dt.month = today.get(Calendar.MONTH) + 1;
            dt.day = today.get(Calendar.DATE);
            dt.timezone = offset;

            result.add(dt);
            today.add(Calendar.DATE, 1);
        }

        return result;
    }

    /**
     * If any contractor account behind the channel's locations has an expired token, the channels
     * cache is dropped and the channel is reloaded so its locations are rebuilt; only the first
     * such account triggers this. Locations with no contractor or no auth are skipped.
     */
    public List<MediaLocation> getChannelLocations(long id) throws Exception {
        Channel channel = getChannel(id);
        if (channel == null) {
            return null;
        }

        for (MediaLocation loc : channel.locations) {
            if (loc.contractorId <= 0) {
                continue;
            }
            ContractorAuth cAuth = Auth.INSTANCE.getContractorAuth(loc.contractorId);
            if (cAuth == null) {
                continue;
            }

            Account acc = cAuth.currentAccount().blockingGet();
            if (acc.getToken().isExpired()) {
                cacheUtils.deleteCacheExpireTime(CacheUtils.CacheName.channels);
                channel = getChannel(id);
                break;
            }
        }

        return channel.locations;
    }

    /**
     * Returns a day's telecasts for a channel, or null when the channel info is not cached, the
     * channel has no schedule, or the schedule cannot be loaded. Territory 0 uses the first
     * location's territory. Every returned telecast is cached by id, and telecasts that have ended
     * get record locations from each contractor whose locations have records.
     */
    public List<Telecast> getChannelSchedule(
            long channel_id,
            Calendar date,
            long territory_id
    ) throws Exception {
        Channel channel = getChannel(channel_id);
        if (territory_id == 0) {
            territory_id = channel.locations.get(0).territoryId;
        }

        // getChannelInfo only reads the stored info, which preloadChannelInfos fills while
        // channels load.
        ChannelInfo info = getChannelInfo(channel_id, territory_id);

        if (info == null || info.hasSchedule == 0) {
            return null;
        }

        Schedule schedule = getSchedule(channel_id, territory_id, date);
        if (schedule == null) {
            return null;
        }
        List<Telecast> telecasts = schedule.getTelecasts(date);

        if (telecasts != null && !telecasts.isEmpty()) {
            List<Long> pastTelecastIds = new ArrayList<>();
            long curr_time = System.currentTimeMillis() / 1000;

            for (Telecast t : telecasts) {
                // The end time is in seconds; a telecast ending before now counts as past.
                int end_time = (int) t.date.toSeconds() + t.duration;
                if (end_time < curr_time) {
                    pastTelecastIds.add(t.id);
                }

                if (t.channel == null) {
                    t.channel = new Telecast.Channel();
                    t.channel.channelId = channel_id;
                }

                telecastsMap.append(t.id, t);
            }

            if (pastTelecastIds.size() > 0) {
                LongSparseArray<TelecastLocationInfo> infos = new LongSparseArray<>();

                Set<Long> contractorIds = new HashSet<>();
                // Kept in a set so each contractor is queried once even when it has several
                // locations.
                for (MediaLocation location : channel.locations) {
                    if (location.hasRecords) {
                        contractorIds.add(location.contractorId);
                    }
                }

                for (Long contractorId : contractorIds) {
                    combineSparseArrays(infos, loadRecords(contractorId, pastTelecastIds));
                }

                for (Telecast t : telecasts) {
                    TelecastLocationInfo i = infos.get(t.id);
                    if (i != null) {
                        telecastLocations.put(t.id, i);
                    }
                }
            }

            return telecasts;
        }

        return null;
    }

    /**
     * Answers from the cache first; otherwise ids of zero or below give null, and the rubric
     * item's related rubrics are fetched and cached.
     */
    public List<Rubric> getRelatedRubrics(long rubric_id) throws Exception {
        List<Rubric> cached = relatedRubricCache.get(rubric_id);
        if (cached != null) {
            return cached;
        }

        if (rubric_id <= 0) {
            return null;
        }

        SelectionPage<CatalogueItem> page = (SelectionPage<CatalogueItem>) ServiceLocator.catalogue()
                .items(rubric_id, "id,guide_type,selection_attributes,related_rubrics,title").blockingGet();

        CatalogueItem item = null;
        if (page.items != null && !page.items.isEmpty()) {
            item = page.items.get(0);
        }

        if (item == null) {
            return null;
        }

        relatedRubricCache.put(rubric_id, item.relatedRubrics);
        return item.relatedRubrics;
    }

    /**
     * Fetches the current telecast only for positive channel ids whose schedule has none; request
     * failures are printed and leave the schedule unchanged.
     */
    private void updateCurrentTelecastIfNeed(long channel_id, long territory_id) throws Exception {
        if (channel_id <= 0) {
            return;
        }
        Schedule schedule = getSchedule(channel_id, territory_id);
        if (schedule.getCurrentTelecast() == null) {
            MediaGuideApi api = ServiceLocator.mediaGuide();
            if (api == null) {
                return;
            }
            List<ChannelInfo> infos = null;
            try {
                String idString = String.valueOf(channel_id);
                infos = ((ChannelInfoResponse) api.channelsInfo(
                        idString,
                        "currentTelecast",
                        territory_id
                ).blockingGet()).list;
            } catch (Exception e) {
                e.printStackTrace();
            }

            Telecast telecast = null;
            if (infos != null && infos.size() > 0) {
                telecast = infos.get(0).currentTelecast;
            }

            if (telecast != null) {
                if (telecast.channel == null) {
                    telecast.channel = new Telecast.Channel();
                    telecast.channel.channelId = channel_id;
                }

                schedule.setCurrentTelecast(telecast);
                telecastsMap.append(telecast.id, telecast);
            }
        }
    }

    /**
     * Never returns null: missing per-channel and per-territory entries are created empty and
     * stored.
     */
    private Schedule getSchedule(long channel_id, long territory_id) {
        LongSparseArray<Schedule> tmp = scheduleCache.get(channel_id);
        if (tmp == null) {
            tmp = new LongSparseArray<>();
            scheduleCache.put(channel_id, tmp);
        }

        Schedule result = tmp.get(territory_id);
        if (result == null) {
            result = new Schedule();
            tmp.put(territory_id, result);
        }

        return result;
    }

    /**
     * Returns the cached schedule if it already covers the date; otherwise it requests the day
     * before, the day itself and the day after in one call and adds them. The date argument is
     * moved −1, +2 and −1 days, so it ends on its original value. A null reply or any failure
     * gives null.
     */
    private Schedule getSchedule(long channel_id, long territory_id, Calendar date) {
        Schedule schedule = getSchedule(channel_id, territory_id);

        if (schedule.containsDate(date)) {
            return schedule;
        }

        MediaGuideApi api = null;
        String day = null;
        String dayBefore = null;
        String dayAfter = null;

        try {
            api = ServiceLocator.mediaGuide();

            day = Utils.format(date, "yyyy-MM-dd");

            date.add(Calendar.DATE, -1);
            dayBefore = Utils.format(date, "yyyy-MM-dd");

            date.add(Calendar.DATE, 2);
            dayAfter = Utils.format(date, "yyyy-MM-dd");

            date.add(Calendar.DATE, -1);
            String dates = TextUtils.join(",", Arrays.asList(dayBefore, day, dayAfter));

            List<Telecast> telecasts =
                    ((TelecastsResponse) api.schedule(channel_id, dates, territory_id).blockingGet()).telecasts;
            if (telecasts == null) {
                return null;
            }

            // The log reports the reply size minus the value returned by add.
            int skipped = schedule.add(telecasts);
            Log.d("Schedule", "Schedule add: ignored = " + (telecasts.size() - skipped));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return schedule;
    }

    public Telecast getStoredCurrentTelecast(long channel_id, long territory_id, boolean normalize) {
        Schedule schedule = getSchedule(channel_id, territory_id);
        return schedule.getCurrentTelecast(normalize);
    }

    public TelecastLocationInfo getTelecastLocations(long telecast_id) throws Exception {
        return getTelecastLocations(telecast_id, false);
    }

    /**
     * cachedOnly reads the local cache only; otherwise records are requested from every media
     * locator, and a found location replaces the cached one.
     */
    public TelecastLocationInfo getTelecastLocations(long telecast_id, boolean cachedOnly)
            throws Exception {
        if (cachedOnly) {
            return telecastLocations.get(telecast_id);
        } else {
            List<Long> ids = Arrays.asList(telecast_id);
            LongSparseArray<TelecastLocationInfo> tl = loadRecords(ids);
            if (tl != null && tl.get(telecast_id) != null) {
                TelecastLocationInfo result = tl.get(telecast_id);
                if (result != null) {
                    telecastLocations.put(telecast_id, result);
                    return result;
                }
            }
        }

        return null;
    }

    /**
     * Territory 0 takes the stored entry with the smallest territory key.
     */
    public String getChannelTitle(long channel_id) {
        ChannelInfo info = getStoredChannelInfo(channel_id, 0);
        return info == null ? null : info.title;
    }

    /**
     * With territory 0 the entry at index 0 is returned, which is the smallest territory key,
     * since sparse-array keys are kept sorted.
     */
    public ChannelInfo getStoredChannelInfo(long channel_id, long territory_id) {
        LongSparseArray<ChannelInfo> tmp = channelsInfoMap.get(channel_id);
        if (tmp != null) {
            return territory_id == 0 ? tmp.valueAt(0) : tmp.get(territory_id);
        }

        return null;
    }

    /**
     * Makes no request: territory 0 becomes the first location's territory, and the stored info
     * for it is returned, possibly null.
     */
    public ChannelInfo getChannelInfo(long channel_id, long territory_id) throws Exception {
        if (territory_id == 0) {
            territory_id = getChannel(channel_id).locations.get(0).territoryId;
        }

        return getStoredChannelInfo(channel_id, territory_id);
    }

    /**
     * With refresh true the next page is appended to the cached season; with false the season is
     * reloaded from the start. The caller always gets a copy.
     */
    public List<SeriesEpisode> getEpisodesList(long seriesId, int season, boolean refresh) {
        loadEpisodesList(seriesId, season, refresh);
        Map<Integer, List<SeriesEpisode>> episodesMap = seriesEpisodes.get(seriesId);
        if (episodesMap == null) {
            return new ArrayList<>();
        }
        List<SeriesEpisode> episodes = episodesMap.get(season);
        return episodes == null ? new ArrayList<>() : new ArrayList<>(episodes);
    }

    /**
     * With refresh true the next page of 50 is appended; with false the collection is reloaded
     * from the first page. The caller gets a copy.
     */
    public List<Movie> getMoviesList(long collectionId, boolean refresh) {
        loadMoviesList(collectionId, refresh);
        List<Movie> result = movies.get(collectionId);
        return result == null ? new ArrayList<>() : new ArrayList<>(result);
    }

    public List<MovieLocationInfo> getMovieLocations(long movieId) {
        return loadMovieLocations(2, movieId);
    }

    /**
     * Gives null when the catalogue returns nothing or the request fails.
     */
    public Movie getMovieById(long movieId) {
        List<Movie> movies = loadMoviesById(Collections.singletonList(movieId));
        return movies.isEmpty() ? null : movies.get(0);
    }

    public List<Series> getSeriesList(long collectionId, boolean refresh) {
        loadSeriesList(collectionId, refresh);
        List<Series> result = seriesList.get(collectionId);
        return result == null ? new ArrayList<>() : new ArrayList<>(result);
    }

    public Series getSeriesById(long seriesId) {
        List<Series> seriesList = loadSeriesById(Collections.singletonList(seriesId));
        return seriesList.isEmpty() ? null : seriesList.get(0);
    }

    /**
     * Creates the per-series and per-season lists on first use and fetches pages of 20 at an
     * offset equal to the episodes already held. Season 0 requests episodes of all seasons; any
     * other season goes through the season filter. Failures are printed and keep what was already
     * loaded.
     */
    private void loadEpisodesList(long seriesId, int season, boolean refresh) {
        Map<Integer, List<SeriesEpisode>> episodesMap = seriesEpisodes.get(seriesId);
        if (episodesMap == null) {
            episodesMap = new HashMap<>();
            seriesEpisodes.put(seriesId, episodesMap);
        }

        List<SeriesEpisode> episodes = episodesMap.get(season);
        if (episodes == null) {
            episodes = new ArrayList<>();
            episodesMap.put(season, episodes);
        }
        if (!refresh) {
            episodes.clear();
        }

        final int limit = 20;

        try {
            CatalogueApi api = ServiceLocator.catalogue();

            SelectionPage<CatalogueEpisodesItem> page;
            if (season == 0) {
                page = api.allepisodes(seriesId, limit, episodes.size()).blockingGet();
            } else {
                String seasonParam = String.format("6,%d", season);
                page = api.episodes(seriesId, limit, episodes.size(), seasonParam).blockingGet();
            }

            for (CatalogueEpisodesItem src : page.items) {
                SeriesEpisode dst = new SeriesEpisode();
                dst.episodeId = src.id;
                dst.title = src.title;
                dst.pictureUrl = src.attributes.pictureUrl;
                dst.duration = src.attributes.duration;
                dst.episodeNumber = src.attributes.episode;
                episodes.add(dst);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Duplicate ids are sent once, but the page limit is the full list size; a null or empty list
     * returns an empty result without any request.
     */
    private List<Movie> loadMoviesById(List<Long> movieIds) {
        final ArrayList<Movie> result = new ArrayList<>();

        if (movieIds != null && movieIds.size() != 0) {
            String ids = TextUtils.join(",", Stream.of(movieIds).distinct()
                    .map(String::valueOf).toList());
            try {
                CatalogueApi api = ServiceLocator.catalogue();
                SelectionPage<CatalogueMovieItem> page = api.movies(ids, 0, movieIds.size()).blockingGet();
                populateMoviesList(page, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Fetches pages of 50 at an offset equal to the movies already held; refresh false clears the
     * list first, so the first page is loaded.
     */
    private void loadMoviesList(long collectionId, boolean refresh) {
        List<Movie> movies = this.movies.get(collectionId);
        if (movies == null) {
            movies = new ArrayList<>();
            this.movies.put(collectionId, movies);
        }
        if (!refresh) {
            movies.clear();
        }
        try {
            CatalogueApi api = ServiceLocator.catalogue();
            final int limit = 50;
            SelectionPage<CatalogueMovieItem> page = api.movies(collectionId, limit, movies.size())
                    .blockingGet();
            populateMoviesList(page, movies);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Duplicate ids are sent once; a null or empty list or a failure gives an empty result.
     */
    private List<Series> loadSeriesById(List<Long> seriesIds) {
        ArrayList<Series> result = new ArrayList<>();
        if (seriesIds != null && seriesIds.size() != 0) {
            final String ids = TextUtils.join(",", Stream.of(seriesIds).distinct()
                    .map(String::valueOf).toList());
            try {
                CatalogueApi api = ServiceLocator.catalogue();
                SelectionPage<CatalogueSeriesItem> page = api.series(ids, 0, seriesIds.size()).blockingGet();
                populateSeriesList(page, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Pages of 50 at an offset equal to the series already held; refresh false clears the list
     * first.
     */
    private void loadSeriesList(long collectionId, boolean refresh) {
        List<Series> seriesList = this.seriesList.get(collectionId);
        if (seriesList == null) {
            seriesList = new ArrayList<>();
            this.seriesList.put(collectionId, seriesList);
        }
        if (!refresh) {
            seriesList.clear();
        }
        try {
            CatalogueApi api = ServiceLocator.catalogue();
            int limit = 50;
            SelectionPage<CatalogueSeriesItem> page =
                    api.series(collectionId, limit, seriesList.size()).blockingGet();
            populateSeriesList(page, seriesList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies catalogue fields into new Movie objects appended to the given list.
     */
    private void populateMoviesList(SelectionPage<CatalogueMovieItem> page, List<Movie> movies) {
        for (CatalogueMovieItem item : page.items) {
            Movie movie = new Movie();
            movie.id = item.id;
            movie.title = item.title;
            movie.pictureUrl = item.attributes.pictureUrl;
            movie.shortDescription = item.attributes.shortDescription;
            movie.tags = item.attributes.tags;
            movie.description = item.description;
            movie.year = item.attributes.year;
            movie.duration = item.attributes.duration;
            movie.directors = item.attributes.directors;
            movie.actors = item.attributes.actors;
            movies.add(movie);
        }
    }

    private void populateSeriesList(SelectionPage<CatalogueSeriesItem> page, List<Series> series) {
        for (CatalogueSeriesItem item : page.items) {
            Series serie = new Series();
            serie.id = item.id;
            serie.title = item.title;
            CatalogueSeriesSelectionAttributes att = item.attributes;
            serie.year = att.year;
            serie.pictureUrl = att.pictureUrl;
            serie.description = item.description;
            serie.seasons = att.seasons;
            serie.tags = att.tags;
            serie.directors = att.directors;
            serie.actors = att.actors;
            series.add(serie);
        }
    }

    /**
     * Attaches each loaded object to its slot in orderedContent, matching both id and expected
     * type; slots with no match keep no content.
     */
    private void resolveOrderedIds(RubricTelecastCacheObj cacheObj) {
        for (Channel channel : cacheObj.channels) {
            ContentInfo info = cacheObj.orderedContent.get(channel.channelId);
            if (info != null && info.getType() == ContentType.CHANNEL) {
                info.setContent(channel);
            }
        }

        for (Telecast telecast : cacheObj.telecasts) {
            ContentInfo info = cacheObj.orderedContent.get(telecast.id);
            if (info != null && info.getType() == ContentType.TELECAST) {
                info.setContent(telecast);
            }
        }

        for (Movie movie : cacheObj.moviesList) {
            ContentInfo info = cacheObj.orderedContent.get(movie.id);
            if (info != null && info.getType() == ContentType.MOVIE) {
                info.setContent(movie);
            }
        }

        for (Series series : cacheObj.seriesList) {
            ContentInfo info = cacheObj.orderedContent.get(series.id);
            if (info != null && info.getType() == ContentType.SERIES) {
                info.setContent(series);
            }
        }
    }

    /**
     * Drops the channel and rubricator caches and all rubric pages; with includeUserData it also
     * drops favourites and forces playlists to reload. The main list and the lookup maps remain
     * until the next rebuild replaces them.
     */
    public void invalidate(boolean includeUserData) {
        cacheUtils.deleteCacheExpireTime(CacheUtils.CacheName.channels);
        rubricatorRepo.invalidate();

        if (includeUserData) {
            cacheUtils.deleteCacheExpireTime(CacheUtils.CacheName.user_data);

            favouriteChannelsList.clear();
            favouritesIds.clear();
            favouriteObjects.clear();
            userPlaylistsMap = null;
        }

        hdChannelsList.clear();
        intersectionsChannelsList.clear();

        rubricOptionTelecastsMap.clear();
    }

    /**
     * Refreshes only favourites, so favourites saved by title resolve against whatever channel
     * list is loaded.
     */
    public boolean isFavourite(long id) throws Exception {
        updateFavouriteChannelsIfExpire();
        return favouritesIds.contains(id);
    }

    /**
     * The next IPTV load for this contractor bypasses the server cache; the flag is cleared after
     * a load that does not throw.
     */
    void preventServerCacheOnce(long contractorId) {
        ignoreServerCache.add(contractorId);
    }

    /**
     * Rebuilds all channel state when the channels cache has expired. Office contractor and
     * territory come from WhereAmI; IPTV services and user playlists are turned into channels,
     * their timezones are loaded, each channel's locations are sorted by the default priorities
     * and deduplicated, and channel infos are preloaded. The list is then filtered by age and
     * block list before grouping and numbering. Synchronized on this instance, like the favourites
     * refresh.
     */
    private synchronized void updateChannelsIfExpire() throws Exception {
        if (!cacheUtils.isCacheExpire(CacheUtils.CacheName.channels)) {
            return;
        }
        Experiments.initialize(context);
        // Everything is emptied before loading; if loading throws, the state stays empty and the
        // expiry is not renewed, so the next call tries again.
        channelsMap.clear();
        channelsList.clear();
        channelsNumberMap.clear();
        pornoNumberMap.clear();
        intersectionsNumberMap.clear();
        favouriteChannelsList.clear();
        pornoChannelsList.clear();
        hdChannelsList.clear();
        intersectionsChannelsList.clear();
        allChannelsList.clear();

        long contractorId = 0;
        long territoryId = 0;
        boolean paidPartner = false;
        WhereAmI whereAmI = ServiceLocator.getWhereAmI();

        if (whereAmI != null) {
            if (whereAmI.contractor != null) {
                contractorId = whereAmI.contractor.contractorId;
                // A "payment" partner tag makes the office contractor a paid partner for location
                // sorting.
                paidPartner = whereAmI.contractor.hasPartnerTag("payment");
            }

            if (whereAmI.territories != null && whereAmI.territories.size() > 0) {
                Territory territory = whereAmI.territories.get(0);
                territoryId = (territory != null ? territory.territoryId : 0);
            }
        }

        MediaGuideApi api = ServiceLocator.mediaGuide();

        Set<Long> territories = new HashSet<>();

        List<Service> iptvServices = getIptvServices(contractorId);
        List<Channel> result = channels(iptvServices, territoryId, api, territories);
        // With services present but nothing loaded, this aborts rather than building an empty
        // list.
        if (iptvServices.size() > 0 && result.size() == 0) {
            throw new IllegalStateException("There is no channels loaded — abort");
        }

        // The office territory's timezone is loaded too, since the comparator is built around it.
        if (territoryId > 0) {
            territories.add(territoryId);
        }
        preloadTimezones(territories);

        long paidPartnerId = paidPartner ? contractorId : 0;
        Comparator<MediaLocation> locationsComparator =
                defaultComparator(contractorId, territoryId, paidPartnerId);

        for (Channel channel : result) {
            Collections.sort(channel.locations, locationsComparator);
            channel.deleteDoubles();
            // Each location gets its territory's timezone from the map just filled.
            Stream.of(channel.locations).forEach(loc -> loc.timezoneOffset = timezones.get(loc.territoryId));
        }

        // Channel info must be loaded before grouping and age filtering, which both read it, and
        // after sorting, whose first location gives the territory it is stored under.
        preloadChannelInfos(api, result);

        // список всего, в том числе и нецензурного
        allChannelsList = result;

        result = filterChannels(result, age);
        groupUpChannels(result);

        // The id map covers the filtered list, so adult and intersection channels are found by id
        // even though the main list leaves them out.
        Stream.of(result).forEach(chan -> channelsMap.append(chan.channelId, chan));

        // Each list is numbered from 1 in its own order; for example, the third main channel gets
        // number 3 and key 3 in channelsNumberMap.
        int number = 1;
        for (Channel chan : channelsList) {
            chan.number = number;
            channelsNumberMap.append(chan.number, chan);
            number++;
        }

        number = 1;
        for (Channel chan : pornoChannelsList) {
            chan.number = number;
            pornoNumberMap.append(chan.number, chan);
            number++;
        }

        number = 1;
        for (Channel chan : intersectionsChannelsList) {
            chan.number = number;
            intersectionsNumberMap.append(chan.number, chan);
            number++;
        }

        buildFavouriteChannelsList();

        // The expiry is renewed only when the main list is non-empty, so an empty result reloads
        // on every access.
        if (channelsList.size() > 0) {
            cacheUtils.updateCacheExpireTime(CacheUtils.CacheName.channels);
        }
    }

    /**
     * Returns a copy of the intersection list after the usual refresh.
     */
    private List<Channel> getIntersectionsChannels() throws Exception {
        updateChannelsIfExpire();
        updateFavouriteChannelsIfExpire();
        return new ArrayList<>(intersectionsChannelsList);
    }

    /**
     * Collects registry IPTV services that have a location, placing those of the given contractor
     * first in registry order, then adds user playlists as extra services. Each playlist is
     * inserted at index 0, so all playlists come before registry services, in the reverse of the
     * map's iteration order.
     */
    private List<Service> getIptvServices(long contractor_id) throws Exception {
        List<Service> result = new ArrayList<>();

        int index = 0;
        for (Service service : ServiceLocator.getRegistryServices(Service.Type.iptv)) {
            if (service.getLocation() == null) {
                continue;
            }

            if (contractor_id > 0 && service.getContractorId() == contractor_id) {
                result.add(index++, service);
            } else {
                result.add(service);
            }
        }

        if (userPlaylistsMap == null) {
            updateUserPlaylists();
        }

        for (Map.Entry<String, String> entry : userPlaylistsMap.entrySet()) {
            // A playlist becomes a service with its title as the name and its URL as the only
            // version's location.
            Service service = new Service();
            service.name = entry.getValue();
            service.serviceType = Service.Type.iptv;
            APIVersion ver = new APIVersion();
            ver.location = entry.getKey();
            List<APIVersion> versions = new ArrayList<>();
            versions.add(ver);
            service.versions = versions;

            result.add(0, service); // пользовательские плейлисты добавляем в начало
        }

        return result;
    }

    /**
     * Loads a service's channel locations and remembers the last successful list per service;
     * failures are printed and return null, so getLocations can fall back to that list.
     */
    private List<MediaLocation> safeLoadLocations(Service service) {
        List<MediaLocation> result = null;
        try {
            long contractorId = service.getContractorId();
            boolean ignoreCache = ignoreServerCache.contains(contractorId);

            result = IptvLoader.getChannels(service, ignoreCache);
            // сбрасываем блокировку кеша для аккаунта
            if (ignoreCache) {
                ignoreServerCache.remove(contractorId);
            }
            if (result != null) {
                iptvLocations.put(service, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Groups channels that have a guide id by the territory of their first location and requests
     * missing infos one territory at a time, storing them under that territory. A failed territory
     * is printed and skipped; its channels then have no info for filtering or grouping.
     */
    private void preloadChannelInfos(MediaGuideApi api, List<Channel> channels) {
        LongSparseArray<List<Long>> idsMap = new LongSparseArray<>();

        for (Channel channel : channels) {
            if (channel.channelId <= 0) {
                continue;
            }
            // Relies on the locations already being sorted, so that the first one is the preferred
            // location.
            long territoryId = channel.locations.get(0).territoryId;

            List<Long> ids = idsMap.get(territoryId);
            if (ids == null) {
                ids = new ArrayList<>();
                idsMap.put(territoryId, ids);
            }

            ChannelInfo info = getStoredChannelInfo(channel.channelId, territoryId);
            if (info == null) {
                ids.add(channel.channelId);
            }
        }

        for (int i = 0; i < idsMap.size(); i++) {
            long territoryId = idsMap.keyAt(i);
            List<Long> ids = idsMap.valueAt(i);

            if (ids.size() > 0) {
                List<ChannelInfo> infos;
                try {
                    String idString = TextUtils.join(",", ids);
                    infos = ((ChannelInfoResponse) api.channelsInfo(
                            idString,
                            "title,logoURL,hasSchedule,ageRestriction,categories,rubrics",
                            territoryId
                    ).blockingGet()).list;

                    for (ChannelInfo info : infos) {
                        _saveChannelInfo(info, territoryId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Priorities are added in this order: purchased, territory, timezone, paid partner when its id
     * is positive, allowed, user streams, contractor when positive, then UDP and P2P transport.
     */
    private Comparator<MediaLocation> defaultComparator(long contractorId, long territoryId,
                                                        long paidPartnerId) {
        CompositeComparator<MediaLocation> result = new CompositeComparator<>();
        result.add(TrackPriorities.purchased());
        result.add(TrackPriorities.byTerritory(territoryId));
        result.add(TrackPriorities.byTimezones(timezones, territoryId));
        if (paidPartnerId > 0) {
            result.add(TrackPriorities.paidPartner(paidPartnerId));
        }
        result.add(TrackPriorities.allowed());
        result.add(TrackPriorities.userStreams());
        if (contractorId > 0) {
            result.add(TrackPriorities.byContractor(contractorId));
        }
        result.add(TrackPriorities.udpTransport());
        result.add(TrackPriorities.p2pTransport());
        return result;
    }

    /**
     * append replaces the value when the key already exists, so a later source overrides an
     * earlier one for the same telecast id.
     */
    private void combineSparseArrays(LongSparseArray<TelecastLocationInfo> result,
                                     LongSparseArray<TelecastLocationInfo> source) {
        for (int i = 0; i < source.size(); i++) {
            long id = source.keyAt(i);
            result.append(id, source.get(id));
        }
    }

    /**
     * Requests timezones for all territories in one registry call and merges them; territories
     * without a timezone are left out. A request failure propagates to updateChannelsIfExpire.
     */
    private void preloadTimezones(Set<Long> territories) {
        if (territories.isEmpty()) {
            return;
        }

        RegistryApi registry = ServiceLocator.registry();
        String territoriesString = TextUtils.join(",", territories);

        TerritoriesList list = registry.territories(territoriesString).blockingGet();
        Map<Long, Long> timezones = Stream.of(list.territories)
                .filter(territory -> territory.timezone != null)
                .collect(Collectors.toMap(territory -> territory.territoryId, territory -> territory.timezone));
        this.timezones.putAll(timezones);
    }

    /**
     * Fills the adult, HD and intersection lists and replaces the main list. A channel whose info
     * has no categories gets one from its group title: the intersections marker, or on TV an HD
     * marker, which wins when both match. The first adult, HD or intersections category decides
     * the group; HD channels stay in the main list, while adult and intersection channels are left
     * out of it. Channels with no info stay in the main list.
     */
    private void groupUpChannels(List<Channel> channels) {
        List<Channel> result = new ArrayList<>();

        for (Channel chan : channels) {
            ChannelInfo info = getStoredChannelInfo(chan.channelId, chan.locations.get(0).territoryId);

            ChannelInfo.CategoryType defaultType = null;

            if (info != null && chan.groupTitle != null) {
                if (chan.groupTitle.contains("Перекрестки")) {
                    defaultType = ChannelInfo.CategoryType.INTERSECTIONS;
                }
                if (Utils.isTV()) {
                    if (chan.groupTitle.contains("HD")) {
                        defaultType = ChannelInfo.CategoryType.HD;
                    }
                }

                if (defaultType != null && info.categories == null) {
                    ChannelInfo.Category category = new ChannelInfo.Category();
                    category.title = chan.groupTitle;
                    category.type = defaultType;
                    info.categories = new ArrayList<>();
                    info.categories.add(category);
                }
            }

            if (info == null || info.categories == null) {
                result.add(chan);
                continue;
            }

            boolean found = false;
            for (ChannelInfo.Category category : info.categories) {
                // Only the first matching category counts; other category types are passed over.
                switch (category.type) {
                    case PORNOGRAPHIC:
                        pornoChannelsList.add(chan);
                        chan.isPornoChannel = true;
                        found = true;
                        break;
                    case HD:
                        hdChannelsList.add(chan);
                        found = true;
                        break;
                    case INTERSECTIONS:
                        intersectionsChannelsList.add(chan);
                        chan.isIntersectionChannel = true;
                        found = true;
                        break;
                    default:
                        break;
                }
                if (found) {
                    break;
                }
            }

            if (!chan.isPornoChannel && !chan.isIntersectionChannel) {
                result.add(chan);
            }
        }

        channelsList = result;
    }

    /**
     * Flattens every VOD of every reply into one list; a missing API or reply gives an empty list,
     * and failures are printed.
     */
    private List<MovieLocationInfo> loadMovieLocations(long contractorId, long collectionId) {
        ArrayList<MovieLocationInfo> result = new ArrayList<>();
        try {
            MediaLocatorApi api = ServiceLocator.mediaLocator(contractorId);
            if (api == null) {
                return result;
            }
            VodSourcesReply list = api.vodRecords(collectionId).blockingGet();
            if (list == null) {
                return result;
            }
            for (VodSourceReply sources : list.replies) {
                for (Vod vod : sources.vods) {
                    MovieLocationInfo i = new MovieLocationInfo();
                    i.videoId = vod.videoId;
                    i.videoUrl = vod.videoUrl;
                    i.type = vod.type;

                    result.add(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Queries every media-locator service for the ids and merges the results. The office
     * contractor's services go last, so through combineSparseArrays their records replace those of
     * other contractors for the same telecast.
     */
    private LongSparseArray<TelecastLocationInfo> loadRecords(List<Long> ids)
            throws Exception {
        LongSparseArray<TelecastLocationInfo> result = new LongSparseArray<>();
        if (ids.size() == 0) {
            return result;
        }

        long officeContractorId = 0;
        WhereAmI whereami = ServiceLocator.getWhereAmI();
        if (whereami != null && whereami.contractor != null) {
            officeContractorId = whereami.contractor.contractorId;
        }

        List<Service> services = ServiceLocator.getRegistryServices(Service.Type.media_locator);
        List<Service> prioritized = new ArrayList<>();
        for (Service s : services) {
            if (s.getContractorId() != officeContractorId) {
                prioritized.add(s);
            }
        }
        for (Service s : services) {
            if (s.getContractorId() == officeContractorId) {
                prioritized.add(s);
            }
        }

        for (Service service : prioritized) {
            LongSparseArray<TelecastLocationInfo> tlInfo = loadRecords(service.getContractorId(), ids);
            combineSparseArrays(result, tlInfo);
        }

        return result;
    }

    /**
     * For each telecast, keeps the first HTTP Live Streaming rip that has a part with a location,
     * using the first location URI of that part. A missing API or reply gives an empty result; any
     * later failure is printed, and whatever was collected is returned.
     */
    private LongSparseArray<TelecastLocationInfo> loadRecords(long contractor_id, List<Long> ids) throws Exception {

        LongSparseArray<TelecastLocationInfo> result = new LongSparseArray<>();
        if (ids.size() == 0) {
            return result;
        }

        try {
            MediaLocatorApi api = ServiceLocator.mediaLocator(contractor_id);
            if (api == null) {
                return result;
            }

            String idString = TextUtils.join(",", ids);

            SourcesReply report = (SourcesReply) api.records(idString).blockingGet();
            if (report == null) {
                return result;
            }

            // The no-ads tag belongs to the contractor, so it is read once for all of its records.
            boolean noAdsPartner = getContractor(contractor_id).hasPartnerTag("no_ads");

            for (SourceReply source : report.replies) {
                long telecast_id = source.catalogue_item_id;

                for (Rip rip : source.rips) {
                    if (rip.streaming_type != Rip.StreamingType.HTTP_LIVE_STREAMING
                            || rip.parts.size() <= 0) {
                        continue;
                    }

                    RipPart part = rip.parts.get(0);
                    if (part.locations.size() <= 0) {
                        continue;
                    }

                    Location loc = part.locations.get(0);
                    TelecastLocationInfo i = new TelecastLocationInfo();
                    i.status = rip.status;
                    i.location = loc.uri;
                    i.contractorId = contractor_id;
                    i.adTargeting = rip.adTargeting;
                    i.noAdsPartner = noAdsPartner;

                    result.append(telecast_id, i);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reloads favourites from user data when their cache has expired. Entries in the channels
     * catalogue are parsed as ids, and entries stored by title are matched against the current
     * main list, with the last match winning. Unparsable or unmatched entries are dropped. A null
     * reply leaves favourites empty without renewing the expiry, so the next call tries again.
     */
    private synchronized void updateFavouriteChannelsIfExpire() throws Exception {
        if (!cacheUtils.isCacheExpire(CacheUtils.CacheName.user_data)) {
            return;
        }

        favouritesIds.clear();
        favouriteObjects.clear();

        List<CatalogueItemClass> result = UserData.getFavoriteChannels(context);
        if (result == null) {
            return;
        }

        for (CatalogueItemClass obj : result) {
            long id = 0;
            String catalogue_item_id = obj.catalogue_item_id;
            if (obj.catalogue_id.equals("channels")) {
                try {
                    id = Long.parseLong(catalogue_item_id);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (obj.catalogue_id.equals("channels-by-titles")) {
                // Title favourites depend on channels already being loaded; against an empty list
                // they resolve to nothing until the next refresh.
                for (Channel chan : channelsList) {
                    if (chan.title.equals(catalogue_item_id)) {
                        id = chan.channelId;
                    }
                }
            }

            if (id != 0) {
                favouritesIds.add(id);
                favouriteObjects.put(id, obj);
            }
        }

        buildFavouriteChannelsList();

        cacheUtils.updateCacheExpireTime(CacheUtils.CacheName.user_data);
    }

    /**
     * Only telecasts that have ended are sent for records; null entries are skipped in both
     * passes.
     */
    private void updateTelecastLocations(Telecast... telecasts) throws Exception {
        List<Long> pastTelecastIds = new ArrayList<>();
        long curr_time = System.currentTimeMillis() / 1000;

        for (Telecast t : telecasts) {
            if (t == null) {
                continue;
            }

            long end_time = t.date.toSeconds() + t.duration;
            if (curr_time > end_time) {
                pastTelecastIds.add(t.id);
            }
        }

        LongSparseArray<TelecastLocationInfo> infos = loadRecords(pastTelecastIds);

        if (infos != null) {
            for (Telecast t : telecasts) {
                if (t == null) {
                    continue;
                }

                TelecastLocationInfo info = infos.get(t.id);
                if (info != null) {
                    telecastLocations.put(t.id, info);
                }
            }
        }
    }

    /**
     * append overwrites any info already stored under the same territory.
     */
    private void _saveChannelInfo(ChannelInfo info, long territoryId) {
        LongSparseArray<ChannelInfo> tmp = channelsInfoMap.get(info.channelId);
        if (tmp == null) {
            tmp = new LongSparseArray<>();
            channelsInfoMap.put(info.channelId, tmp);
        }

        tmp.append(territoryId, info);
    }

    /**
     * Favourites follow main-list order, so favourite channels that are adult, intersection or not
     * loaded are absent.
     */
    private void buildFavouriteChannelsList() {
        favouriteChannelsList.clear();
        for (Channel chan : channelsList) {
            if (favouritesIds.contains(chan.channelId)) {
                favouriteChannelsList.add(chan);
            }
        }
    }

    /**
     * Resolves a location's channel id: the guide id, else the id mapped from its title, else a
     * synthetic id from the hash of the title, or of the stream URL when untitled, never above
     * zero. For example, a hash of 42 gives −42 and a hash of −7 stays −7, so these ids never
     * clash with positive guide ids.
     */
    private long channelIdOfLocation(MediaLocation location) {
        if (location.channelId != 0) {
            return location.channelId;
        }

        Long channelId = titleToIdMapping.get(location.title);
        if (channelId != null) {
            return channelId;
        }

        int hash = location.title != null ? location.title.hashCode() : location.location.hashCode();
        if (hash > 0) {
            return -hash;
        } else {
            return hash;
        }
    }

    /**
     * Builds channels from each service's locations, merging locations with the same resolved id
     * into one channel in first-seen order. Territories whose timezone is not yet known are added
     * to territories for preloadTimezones. A channel takes its title and group from its first
     * location, uses the URL as title when untitled, and takes a group from a later location if it
     * had none.
     */
    private List<Channel> channels(List<Service> services, long territoryId, MediaGuideApi api,
                                   Set<Long> territories) {
        boolean isSupportedMulticast = Utils.isSupportMulticast(context);
        List<Channel> result = new ArrayList<>();
        LongSparseArray<Channel> channelsById = new LongSparseArray<>();
        for (Service service : services) {
            Contractor contractor = getContractor(service.getContractorId());
            boolean noAdsPartner = contractor != null && contractor.hasPartnerTag("no_ads");
            List<MediaLocation> locations = getLocations(service, isSupportedMulticast, territoryId, noAdsPartner);
            if (locations == null) {
                continue;
            }
            territories.addAll(Stream.of(locations)
                    .filter(l -> l.territoryId != 0)
                    .filter(l -> !timezones.containsKey(l.territoryId))
                    .map(l -> l.territoryId)
                    .toList());
            // Runs before the loop so that title-only locations resolve to guide ids.
            updateTitleMapping(api, locations);
            for (MediaLocation location : locations) {
                Channel channel = channelsById.get(channelIdOfLocation(location));
                if (channel == null) {
                    channel = new Channel();
                    channel.channelId = channelIdOfLocation(location);
                    channel.title = location.title;
                    channel.groupTitle = location.groupTitle;
                    if (channel.title == null) {
                        channel.title = location.location;
                    }
                    result.add(channel);
                    channelsById.append(channel.channelId, channel);
                } else if (channel.groupTitle == null) {
                    channel.groupTitle = location.groupTitle;
                }
                channel.addLocation(location);
            }
        }
        return result;
    }

    /**
     * Looks up guide ids for titles of locations that have no id and are not yet mapped. Replies
     * are paired with titles by position, so the reply must keep request order; a zero id leaves
     * the title unmapped, and it is asked for again on the next load. Failures are logged and
     * leave those locations on synthetic ids.
     */
    private void updateTitleMapping(MediaGuideApi api, List<MediaLocation> locations) {
        if (api == null) {
            return;
        }
        List<String> titles = Stream.of(locations)
                .filter(l -> l.channelId == 0 && l.title != null)
                .map(l -> l.title)
                .filter(t -> !titleToIdMapping.containsKey(t))
                .distinct()
                .toList();
        if (titles.isEmpty()) {
            return;
        }
        try {
            TitlesRequest request = new TitlesRequest(titles);
            ChannelInfoResponse response = ((ChannelInfoResponse) api.infosByTitles(request).blockingGet());
            Stream.of(response.list).forEachIndexed((index, channelInfo) -> {
                if (channelInfo.channelId != 0) {
                    String title = titles.get(index);
                    titleToIdMapping.put(title, channelInfo.channelId);
                }
            });
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    /**
     * Age −1 returns the list unchanged, with the block list ignored too. Otherwise blocked ids
     * are removed, as is any channel that has a stored info, under any of its locations'
     * territories, whose age restriction exceeds age, unless the channel is allowed. For example,
     * with age 12 a channel rated 18 is hidden unless allowed, while one rated 12 stays.
     */
    private List<Channel> filterChannels(List<Channel> channels, int age) {
        if (age == -1) {
            return channels;
        }
        return Stream.of(channels)
                .withoutNulls()
                .filterNot(c -> blockedIds.contains(c.channelId))
                .filterNot(c -> Stream.of(c.locations)
                        .map(l -> getStoredChannelInfo(c.channelId, l.territoryId))
                        .withoutNulls()
                        .anyMatch(i -> i.ageRestriction > age && !allowedChannels.contains(c.channelId)))
                .toList();
    }

    /**
     * Uses freshly loaded locations or else the last cached ones, dropping undefined types and,
     * without multicast support, multicast UDP ones. Kept locations are modified in place: source
     * URI, contractor and no-ads flag are set, and territory 0 is replaced by the office
     * territory.
     */
    private List<MediaLocation> getLocations(Service service, boolean isSupportedMulticast,
                                             long territory_id, boolean noAdsPartner) {
        List<MediaLocation> locations = safeLoadLocations(service);
        if (locations == null) {
            locations = iptvLocations.get(service);
        }
        if (locations == null) {
            return null;
        }
        final String sourceUri = service.getLocation();
        final long contractorId = service.getContractorId();
        return Stream.of(locations)
                .filter(l -> l.type != MediaLocation.Type.undefined)
                .filter(l -> isSupportedMulticast || l.type != MediaLocation.Type.mcastudp)
                .map(l -> {
                    l.sourceUri = sourceUri;
                    l.contractorId = contractorId;
                    l.noAdsPartner = noAdsPartner;
                    if (l.territoryId == 0) {
                        l.territoryId = territory_id;
                    }
                    return l;
                })
                .toList();
    }

    /**
     * Emits each new access token of the current auth account; skip(1) drops the first one, so
     * only later changes trigger a channel update.
     */
    private Observable<String> tokenChanges() {
        return Auth.INSTANCE.observeDorvolioAuth()
                .filter(Option::isNotEmpty)
                .map(Option::valueOrThrow)
                .switchMap(auth -> auth.account())
                .map(a -> a.getToken().getAccessToken())
                .distinctUntilChanged()
                .skip(1);
    }

    /**
     * Emits account changes, comparing by username; when auth is already set up, the first
     * emission is skipped so the existing account is not tracked as a new login.
     */
    private Observable<Account> accountChanges() {
        boolean isInitiated = Auth.INSTANCE.getDorvolioAuth() != null;
        int skipCount = isInitiated ? 1 : 0;
        TvContentProviderData provider = this;
        return Auth.INSTANCE.observeDorvolioAuth()
                .filter(opt -> opt.isNotEmpty())
                .map(opt -> opt.valueOrThrow())
                .switchMap(auth -> auth.account())
                .distinctUntilChanged((l, r) -> provider.sameAccounts(l, r))
                .skip(skipCount);
    }

    /**
     * Two non-personal accounts count as the same; personal accounts match when their usernames
     * are equal.
     */
    private boolean sameAccounts(Account l, Account r) {
        String usernameL = l instanceof Account.Personal ? ((Account.Personal) l).getUsername() : null;
        String usernameR = r instanceof Account.Personal ? ((Account.Personal) r).getUsername() : null;
        return (usernameL == null && usernameR == null)
                || (usernameL != null && usernameL.equals(usernameR));
    }

    /**
     * Tracks only personal accounts, using the IP address from WhereAmI; any failure is logged.
     */
    private void trackLogin(Account account) {
        if (account instanceof Account.Personal) {
            try {
                long accountId = ((Account.Personal) account).getAccountId();
                WhereAmI whereAmI = ServiceLocator.getWhereAmI();

                AnalyticsManager.trackLogin(context, whereAmI.ipAddress, accountId);
            } catch (Exception e) {
                Log.e(LOGTAG, "Unable to get account info", e);
            }
        }
    }

    /**
     * Replaces blocked ids with the cnId column of every cursor row, then drops the channels cache
     * and notifies the channels and last-channel URIs so clients reload with the new filter.
     */
    private synchronized void blockedChannels(Cursor data) {
        blockedIds.clear();
        data.moveToFirst();

        while (!data.isAfterLast()) {
            long id = data.getLong(data.getColumnIndex("cnId"));
            blockedIds.add(id);
            data.moveToNext();
        }

        cacheUtils.deleteCacheExpireTime(CacheUtils.CacheName.channels);
        context.getContentResolver().notifyChange(TvContentProviderContract.channels(), null);
        context.getContentResolver().notifyChange(TvContentProviderContract.lastChannelUri(null), null);
    }

    /**
     * Only a real change drops the channels cache, so repeated calls with the same age do not
     * force a rebuild.
     */
    public void setAge(int age) {
        if (this.age != age) {
            this.age = age;
            cacheUtils.deleteCacheExpireTime(CacheUtils.CacheName.channels);
        }
    }

    /**
     * Paged rubric result: channels are added page by page, telecasts are appended, movies and
     * series hold the latest page, and orderedContent keeps catalogue order for every type.
     */
    public class RubricTelecastCacheObj {
        boolean noMoreData = false;    // Проставляется, если больше нет данных
        List<Channel> channels = new ArrayList<>();
        /**
         * Null until the first load, and set to a new list whenever the entry is reset.
         */
        List<Telecast> telecasts;
        List<Movie> moviesList = new ArrayList<>();
        List<Series> seriesList = new ArrayList<>();
        LinkedHashMap<Long, ContentInfo> orderedContent = new LinkedHashMap<>();
        /**
         * Seconds at which the entry was last reset; getRubricItems reuses the entry for 1200
         * seconds after it.
         */
        long cacheExpireTime;
    }
}
