/*
 * Serves the app's TV data (playlists, channels, schedules, rubric and search results, movies,
 * series, contractors, a PIN code) as Android cursors addressed by content URIs. onCreate creates
 * the TvContentProviderData object that every operation reads and writes through, and registers
 * each path in a UriMatcher under an integer code; query, insert, update and delete switch on
 * those codes. Query builds a cursor per code, usually catching data-layer exceptions so that a
 * failed lookup returns an empty cursor. Writes to playlists, favourites and allowed channels send
 * notifyChange for the channel and last-channel URIs, so cursors registered on them are reloaded.
 * onCreate must run before any other method, because both fields are assigned only there.
 */
package ru.cn.api.provider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;

import com.annimon.stream.Stream;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.cn.ad.DorvolioAds;
import ru.cn.api.ServiceLocator;
import ru.cn.api.catalogue.replies.Rubric;
import ru.cn.api.iptv.replies.MediaLocation;
import ru.cn.api.medialocator.replies.Rip;
import ru.cn.api.provider.cursor.ChannelCursor;
import ru.cn.api.provider.cursor.EpisodesItemCursor;
import ru.cn.api.provider.cursor.MatrixCursorEx;
import ru.cn.api.provider.cursor.MoviesItemCursor;
import ru.cn.api.provider.cursor.ScheduleItemCursor;
import ru.cn.api.provider.cursor.SearchContentCursor;
import ru.cn.api.provider.cursor.SeriesItemCursor;
import ru.cn.api.provider.cursor.TelecastItemCursor;
import ru.cn.api.registry.replies.Contractor;
import ru.cn.api.registry.replies.ContractorImage;
import ru.cn.api.registry.replies.Service;
import ru.cn.api.registry.replies.WhereAmI;
import ru.cn.api.tv.replies.ChannelInfo;
import ru.cn.api.tv.replies.DateTime;
import ru.cn.api.tv.replies.Telecast;
import ru.cn.api.tv.replies.TelecastImage;
import ru.cn.domain.KidsObject;
import ru.cn.domain.LastChannel;
import ru.cn.utils.Utils;

public final class TvContentProvider extends ContentProvider {
    private final static String TAG = "TvContentProvider";

    /**
     * Turns an incoming URI into the integer code that each switch below dispatches on. It is
     * filled in onCreate. A path that was never registered matches NO_MATCH and reaches the
     * IllegalArgumentException at the end of each operation.
     */
    private UriMatcher uriMatcher;
    /**
     * The one data-layer object shared by every query and write. The channel queries pass their
     * age filter into it with setAge, so it holds whatever value the most recent such query
     * supplied.
     */
    private TvContentProviderData data;

    /**
     * Joins a telecast's ad tags with commas for the ad_tags column. Example: tags ["a","b"] give
     * "a,b". A null telecast or a null tag list gives "", so callers can put the result straight
     * into a row.
     */
    private String formattedAdTags(Telecast item) {
        String result = "";

        if (item != null && item.adTags != null) {
            result = TextUtils.join(",", item.adTags);
        }

        return result;
    }

    /**
     * Chooses a cursor builder by matcher code. Most branches return an empty cursor when the data
     * layer fails; some let the exception reach the caller, and those are noted where they occur.
     */
    @SuppressLint("NewApi")
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every query holds the provider's monitor, so queries arriving on different binder
        // threads run one at a time against the shared data object and its age setting. Insert,
        // update and delete do not take this lock.
        synchronized (this) {
            // Read once per query. Only the last_channel branch uses it, to pick which stored last
            // channel LastChannel reads.
            final boolean isKidsMode = KidsObject.isKidsMode(getContext());
            android.util.Log.d(TAG, "query, " + uri.toString());

            switch (uriMatcher.match(uri)) {
                // Each playlist row takes the map value as its title and the map key as its
                // location, and _id is null. If reading the map throws, the rows added before the
                // failure are kept.
                case 1: { // playlists
                    String[] cols = new String[3];
                    cols[0] = "_id";
                    cols[1] = "title";
                    cols[2] = "location";

                    MatrixCursor cursor = new MatrixCursorEx(cols);

                    try {
                        for (Map.Entry<String, String> entry : data.getUserPlayists().entrySet()) {
                            Object[] row = {
                                    null,
                                    entry.getValue(),
                                    entry.getKey()
                            };
                            cursor.addRow(row);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Registering this URI means the notifyChange calls in insert, update and
                    // delete for playlists cause observers of this cursor to reload.
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);

                    return cursor;
                }
                case 2: { // channels
                    // Integer.valueOf throws NumberFormatException for a non-numeric age_filter,
                    // and that exception leaves query. When the parameter is absent, -1 is still
                    // passed to setAge, replacing any value an earlier query set.
                    String stringParameter = uri.getQueryParameter("age_filter");
                    int age = -1;
                    if (stringParameter != null) {
                        age = Integer.valueOf(stringParameter);
                    }
                    data.setAge(age);

                    List<Channel> channels = null;
                    try {
                        // selection is passed unchanged to getChannels. If the call fails,
                        // channels stays null and an empty cursor is returned.
                        channels = data.getChannels(selection);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ChannelCursor cursor = new ChannelCursor();

                    if (channels != null) {
                        // With the "favorite" sort order, the sort key is the negated favourite
                        // flag, and false sorts before true. Example: channels 1, 2, 3 with only 3
                        // a favourite come out with 3 first.
                        if ("favorite".equals(sortOrder)) {
                            // Favourite channels go first
                            channels = Stream.of(channels).sortBy(ch -> !isFavorite(ch.channelId)).toList();
                        }

                        for (Channel channel : channels) {
                            // false restricts each row to stored channel info and the stored
                            // current telecast, so building a long list makes no per-channel
                            // server request.
                            populateChannelCursor(cursor, channel, false);
                        }
                    }

                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    return cursor;
                }
                // Builds favourites first and then all other channels, each id only once. Example:
                // favourites [5, 2] and all channels [1, 2, 3, 5] give rows 5, 2, 1, 3.
                case 3: { // last_channels
                    String stringParameter = uri.getQueryParameter("age_filter");
                    int age = -1;
                    if (stringParameter != null) {
                        age = Integer.valueOf(stringParameter);
                    }
                    data.setAge(age);

                    List<Channel> allChannels = null;
                    List<Channel> favouriteChannels = null;
                    try {
                        // Both lists are fetched in one try. If getChannels throws, the favourites
                        // are never fetched; if getFavouriteChannels throws, allChannels is
                        // already set.
                        allChannels = data.getChannels(null);
                        favouriteChannels = data.getFavouriteChannels();
                    } catch (Exception e) {
                        // do nothing
                    }

                    List<Channel> channels = new ArrayList<Channel>();
                    // Holds the ids already added, so a channel present in both lists appears
                    // once, at its favourite position.
                    Set<Long> channelIds = new HashSet<>();

                    if(favouriteChannels != null) {
                        for (Channel channel : favouriteChannels) {
                            if(!channelIds.contains(channel.channelId)){
                                channelIds.add(channel.channelId);
                                channels.add(channel);
                            }
                        }
                    }

                    if(allChannels != null) {
                        for (Channel channel : allChannels) {
                            if(!channelIds.contains(channel.channelId)){
                                channelIds.add(channel.channelId);
                                channels.add(channel);
                            }
                        }
                    }

                    ChannelCursor cursor = new ChannelCursor();

                    // Rows are written only when the full channel list is non-null. If it is null,
                    // the cursor stays empty even when favourites were found.
                    if (allChannels != null) {
                        for (Channel channel : channels) {
                            populateChannelCursor(cursor, channel, false);
                        }
                    }

                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    return cursor;
                }
                case 4: { // channels/*
                    long channelId = ContentUris.parseId(uri);

                    Channel channel = null;
                    try {
                        channel = data.getChannel(channelId);
                    } catch (Exception e) {
                        // do nothing
                    }

                    ChannelCursor cursor = new ChannelCursor();

                    // true allows server calls for channel info and the current telecast, since
                    // only one row is built. A null channel, whether not found or failed, leaves
                    // the cursor empty.
                    populateChannelCursor(cursor, channel, true);

                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    return cursor;
                }
                // Seventeen columns, in the same order as the values array below. Access is
                // written as its toString form, and the timeshift and no-ads flags as 1 or 0.
                case 5: { // channels/locations/*
                    String[] cols = {"_id", "title", "location", "has_timeshift", "crop_x", "crop_y", "access",
                            "allowed-till", "territory_id", "contractor_id", "aspect_w", "aspect_h", "source_uri",
                            "ad_tags", "stream_id", "no_ads_partner", "timezone"};

                    MatrixCursor cursor = new MatrixCursorEx(cols);
                    long channelId = ContentUris.parseId(uri);

                    List<MediaLocation> locations;

                    try {
                        // A null list or an exception returns the empty cursor before the telecast
                        // lookup. This branch never sets a notification URI.
                        locations = data.getChannelLocations(channelId);
                        if (locations == null) {
                            return cursor;
                        }
                    } catch (Exception e) {
                        return cursor;
                    }

                    // Starts as "" so that rows are still written when the telecast lookup below
                    // fails.
                    String tags = "";

                    try {
                        // Ad tags come from the channel's current telecast, requested with
                        // territory 0. The same tag string goes on every location row.
                        tags = formattedAdTags(data.getCurrentTelecast(channelId, 0));
                    } catch (Exception e) {
                        // do nothing
                    }

                    // An exception on any location ends the loop, and the rows already added stay
                    // in the cursor.
                    try {
                        for (MediaLocation loc : locations) {
                            String url = loc.location;

                            // Only locations flagged adTargeting get their URL extended by
                            // Utils.appendAdTargetingParams; every other location keeps its raw
                            // URL.
                            if(loc.adTargeting) {
                                url = Utils.appendAdTargetingParams(getContext(), url);

                            }

                            Object[] values = {
                                    loc.channelId,
                                    loc.title,
                                    url,
                                    loc.hasTimeshift ? 1 : 0,
                                    Integer.valueOf(loc.cropX),
                                    Integer.valueOf(loc.cropY),
                                    loc.access.toString(),
                                    Integer.valueOf(loc.allowedTill),
                                    loc.territoryId,
                                    loc.contractorId,
                                    loc.aspectW,
                                    loc.aspectH,
                                    loc.sourceUri,
                                    tags,
                                    loc.streamId,
                                    loc.noAdsPartner ? 1 : 0,
                                    loc.timezoneOffset
                            };
                            cursor.addRow(values);
                        }
                    } catch (Exception e) {
                        // do nothing
                    }
                    return cursor;
                }
                case 6: { // channels/next/*
                    // The flag passed to getNextChannel is true only when selection is exactly
                    // "favourite"; null or any other value gives false. Any failure, or a null
                    // result, gives an empty cursor.
                    boolean favourite = "favourite".equals(selection);
                    long channelId = ContentUris.parseId(uri);

                    ChannelCursor cursor = new ChannelCursor();

                    try {
                        // true allows server calls when this single neighbouring row is built.
                        // Branch 7 does the same with getPrevChannel.
                        Channel channel = data.getNextChannel(channelId, favourite);
                        populateChannelCursor(cursor, channel, true);
                    } catch (Exception e) {
                        // do nothing
                    }

                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    return cursor;
                }
                case 7: { // channels/prev/*
                    boolean favourite = "favourite".equals(selection);
                    long channelId = ContentUris.parseId(uri);

                    ChannelCursor cursor = new ChannelCursor();

                    try {
                        Channel channel = data.getPrevChannel(channelId, favourite);
                        populateChannelCursor(cursor, channel, true);
                    } catch (Exception e) {
                        // do nothing
                    }

                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    return cursor;
                }
                // One row per date returned for the channel. _id is 0 on every row, and cn_id
                // repeats the requested channel id.
                case 8: { // dates/#
                    String[] cols = new String[6];
                    cols[0] = "_id";
                    cols[1] = "cn_id";
                    cols[2] = "year";
                    cols[3] = "month";
                    cols[4] = "day";
                    cols[5] = "timezone";

                    MatrixCursor cursor = new MatrixCursorEx(cols);

                    // The number must parse as a long. A failed getChannelDates is caught and
                    // leaves the cursor empty.
                    long channelId = ContentUris.parseId(uri);

                    try {
                        List<DateTime> dates = data.getChannelDates(channelId);

                        if (dates != null) {
                            for (DateTime item : dates) {
                                Object[] values = {0, Long.valueOf(channelId), Integer.valueOf(item.year),
                                        Integer.valueOf(item.month), Integer.valueOf(item.day), Integer.valueOf(item.timezone),};
                                cursor.addRow(values);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return cursor;
                }
                // Reads the segments from the end. Example: schedule/<date>/42 gives channel 42,
                // and the segment before it is the date string for Utils.getCalendar.
                case 9: { // schedule/*/#
                    ScheduleItemCursor cursor = new ScheduleItemCursor();
                    List<String> uriSegments = uri.getPathSegments();
                    // Parsed before the try, so a non-numeric last segment or territoryId throws
                    // out of query. A missing territoryId means territory 0.
                    long channelId = Long.parseLong(uriSegments.get(uriSegments.size() - 1));
                    String strTerritoryId = uri.getQueryParameter("territoryId");
                    long territoryId = (strTerritoryId != null) ? Long.parseLong(strTerritoryId) : 0;

                    String stringDate = uriSegments.get(uriSegments.size() - 2);

                    try {
                        Calendar calendar = Utils.getCalendar(stringDate);

                        // An exception from any step inside the try, including on one telecast,
                        // stops the loop. Rows added before it are kept.
                        List<Telecast> telecasts = data.getChannelSchedule(channelId, calendar, territoryId);

                        if (telecasts != null) {
                            for (Telecast item : telecasts) {
                                long dateSeconds = item.date.toSeconds();
                                String channelTitle = data.getChannelTitle(item.channel.channelId);

                                // Looked up per telecast with true as the second argument. A
                                // non-null result sets the row's location flag, and ACCESS_DENIED
                                // status sets its denied flag.
                                TelecastLocationInfo locationInfo = data.getTelecastLocations(item.id, true);

                                boolean isDenied = (locationInfo != null && locationInfo.status == Rip.RipStatus.ACCESS_DENIED);
                                cursor.addRow(item.id, item.channel.channelId, channelTitle, dateSeconds, item.duration,
                                        item.title, locationInfo != null, isDenied);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    return cursor;
                }
                // At most one row: the telecast as JSON, plus the title from getChannelInfo with
                // territory 0. If the channel lookup throws after the telecast was found, the row
                // is still added with a null title.
                case 10: { // schedule/#
                    String[] cols = new String[3];
                    cols[0] = "_id";
                    cols[1] = "data";
                    cols[2] = "channel";

                    MatrixCursor cursor = new MatrixCursorEx(cols);
                    long telecastId = ContentUris.parseId(uri);

                    Telecast telecast = null;
                    String channelTitle = null;

                    try {
                        // A null telecast makes the next line throw inside the try, which leaves
                        // telecast null and the cursor empty.
                        telecast = data.getTelecastItem(telecastId);

                        ChannelInfo info = data.getChannelInfo(telecast.channel.channelId, 0);

                        channelTitle = info.title;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only the telecast decides whether a row is added; channelTitle may still be
                    // null here.
                    if (telecast != null) {
                        Object[] values = {telecast.id, telecast.toJson(), channelTitle};
                        cursor.addRow(values);
                    }

                    return cursor;
                }
                // The URI number is a time, and cnId names the channel. The cnId and territoryId
                // values are parsed before the try, so a missing or non-numeric cnId throws out of
                // query.
                case 11: { // schedule/time/#
                    String[] cols = new String[2];
                    cols[0] = "_id";
                    cols[1] = "data";

                    MatrixCursor cursor = new MatrixCursorEx(cols);
                    // Long.parseLong throws NumberFormatException when the cnId query parameter is
                    // absent.
                    long channelId = Long.parseLong(uri.getQueryParameter("cnId"));
                    String strTerritoryId = uri.getQueryParameter("territoryId");
                    long territoryId = (strTerritoryId != null) ? Long.parseLong(strTerritoryId) : 0;
                    long time = ContentUris.parseId(uri);

                    try {
                        // At most one row, holding the telecast's id and its JSON; it is empty
                        // when no telecast is returned or the call fails.
                        Telecast telecast = data.getTelecastItemByTime(channelId, time, territoryId);

                        if (telecast != null) {
                            Object[] values = {telecast.id, telecast.toJson()};
                            cursor.addRow(values);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return cursor;
                }
                // At most one row with _id 0. It is written only when location info exists and has
                // a non-null location string.
                case 12: { // schedule/locations/#
                    String[] cols = new String[6];
                    cols[0] = "_id";
                    cols[1] = "location";
                    cols[2] = "contractor_id";
                    cols[3] = "status";
                    cols[4] = "ad_tags";
                    cols[5] = "no_ads_partner";

                    MatrixCursor cursor = new MatrixCursorEx(cols);
                    long telecastId = ContentUris.parseId(uri);

                    String tags = "";

                    try {
                        // The tags come from the telecast itself rather than the channel's current
                        // telecast. A failed lookup keeps "".
                        tags = formattedAdTags(data.getTelecastItem(telecastId));
                    } catch (Exception e) {
                        // do nothing
                    }

                    try {
                        // The single-argument overload of getTelecastLocations is used here. The
                        // schedule branch calls the two-argument form with true.
                        TelecastLocationInfo info = data.getTelecastLocations(telecastId);
                        if (info != null && info.location != null) {
                            String url = info.location;
                            if(info.adTargeting) {
                                url = Utils.appendAdTargetingParams(getContext(), url);

                            }

                            // The status is written as its toString form, and noAdsPartner as 1 or
                            // 0, for the reader to interpret.
                            Object[] values = {0, url, info.contractorId, info.status.toString(), tags, info.noAdsPartner ? 1 : 0};
                            cursor.addRow(values);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return cursor;
                }
                // The image is the SQUARE_SOLID profile URL, or null when the contractor has no
                // such image. A null contractor gives an empty cursor.
                case 15: { // contractor/#
                    String[] cols = new String[5];
                    cols[0] = "_id";
                    cols[1] = "name";
                    cols[2] = "brand_name";
                    cols[3] = "image";
                    cols[4] = "private_office_uri";

                    MatrixCursor cursor = new MatrixCursorEx(cols);

                    long contractorId = ContentUris.parseId(uri);

                    // getContractor is called outside any try, so its exceptions reach the caller
                    // rather than producing an empty cursor.
                    Contractor contractor = data.getContractor(contractorId);
                    if (contractor != null) {
                        ContractorImage eImg = contractor.getImage(ContractorImage.ProfileType.SQUARE_SOLID);
                        String eUrl = null;
                        if (eImg != null) {
                            eUrl = eImg.getUrl();
                        }
                        Object[] values = {
                                Long.valueOf(contractor.contractorId),
                                contractor.name,
                                contractor.brandName,
                                eUrl,
                                contractor.privateOfficeURL
                        };
                        cursor.addRow(values);
                    }

                    return cursor;
                }
                // Same five columns as contractor/#, but the contractor comes from
                // ServiceLocator.getWhereAmI. The cursor is empty when that result or its
                // contractor is null, or when the call throws.
                case 16: { // contractor
                    String[] cols = new String[5];
                    cols[0] = "_id";
                    cols[1] = "name";
                    cols[2] = "brand_name";
                    cols[3] = "image";
                    cols[4] = "private_office_uri";

                    MatrixCursor cursor = new MatrixCursorEx(cols);
                    try {
                        WhereAmI whereAmI = ServiceLocator.getWhereAmI();
                        if (whereAmI != null && whereAmI.contractor != null) {

                            Contractor contractor = whereAmI.contractor;
                            ContractorImage eImg = contractor.getImage(ContractorImage.ProfileType.SQUARE_SOLID);
                            String eUrl = null;
                            if (eImg != null) {
                                eUrl = eImg.getUrl();
                            }
                            Object[] values = {
                                    Long.valueOf(contractor.contractorId),
                                    contractor.name,
                                    contractor.brandName,
                                    eUrl,
                                    contractor.privateOfficeURL
                            };
                            cursor.addRow(values);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return  cursor;
                }
                // channel_by_number/#: builds one channel row with server calls allowed. A null
                // result from getChannelByNumber gives an empty cursor.
                case 17: { // channel_by_number/#
                    // The parsed long is cast to int, so only values within int range keep their
                    // number.
                    int channelNumber = (int) ContentUris.parseId(uri);

                    // selection is forwarded unchanged. This call is outside any try, so its
                    // exceptions reach the caller.
                    Channel channel = data.getChannelByNumber(channelNumber, selection);

                    ChannelCursor cursor = new ChannelCursor();

                    populateChannelCursor(cursor, channel, true);

                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    return cursor;
                }
                // One column, "pincode", holding a row only when a code is stored. Inserts on the
                // same URI notify this cursor.
                case 18: { // user_pin_code
                    String[] cols = new String[1];
                    cols[0] = "pincode";

                    MatrixCursor cursor = new MatrixCursorEx(cols);

                    try {
                        String pinCode = data.getPinCode();

                        if (pinCode != null) {
                            cursor.addRow(new Object[]{pinCode});
                        }
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    return cursor;
                }
                // Returns one page of telecasts for a rubric. rubric_options is passed through
                // unchanged and may be null.
                case 21: { // rubricator/items/#
                    long rubricId = ContentUris.parseId(uri);
                    String rubricOptions = uri.getQueryParameter("rubric_options");

                    TelecastItemCursor rubricTelecastItemCursor = new TelecastItemCursor();

                    Bundle extras = null;

                    // parseId returns -1 when the URI has no last segment, so such a URI skips the
                    // lookup and returns the empty cursor.
                    if (rubricId != -1) {
                        try {
                            TvContentProviderData.RubricTelecastCacheObj rubric;

                            // selection "more" requests the next page through getMoreRubricItems;
                            // anything else requests the first page.
                            if (selection != null && selection.equals("more")) {
                                rubric = data.getMoreRubricItems(rubricId, rubricOptions);
                            } else {
                                rubric = data.getRubricItems(rubricId, rubricOptions);
                            }

                            // Location info for every telecast is fetched in one call first, so
                            // that populateCursorFromTelecast can decide visibility and access row
                            // by row without further requests.
                            LongSparseArray<TelecastLocationInfo> locations = getCachedLocations(rubric.telecasts);
                            rubricTelecastItemCursor = buildCursorFromTelecast(rubric.telecasts, locations);

                            // The no_more_data extra is set only when the data layer reports no
                            // further pages. Otherwise the cursor carries no extras.
                            if (rubric.noMoreData) {
                                extras = new Bundle();
                                extras.putBoolean("no_more_data", true);
                                rubricTelecastItemCursor.setExtras(extras);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    rubricTelecastItemCursor.setNotificationUri(getContext().getContentResolver(), uri);

                    return rubricTelecastItemCursor;
                }
                // Flattens mixed rubric content (channels, movies, series, telecasts) into a
                // single SearchContentCursor.
                case 22: { // rubricator/search_items/#
                    long rubricId = ContentUris.parseId(uri);
                    String rubricOptions = uri.getQueryParameter("rubric_options");
                    // A URI with no id segment returns an empty search cursor right away.
                    if (rubricId == -1) {
                        return new SearchContentCursor();
                    }

                    TvContentProviderData.RubricTelecastCacheObj cacheObj = null;

                    try {
                        // The limit of 100 is passed through unchanged. A failure leaves cacheObj
                        // null, and an empty cursor is returned.
                        cacheObj = data.getRubricItems(rubricId, rubricOptions, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (cacheObj == null) {
                        return new SearchContentCursor();
                    }

                    LongSparseArray<TelecastLocationInfo> locations = getCachedLocations(cacheObj.telecasts);

                    SearchContentCursor searchCursor = new SearchContentCursor();

                    // Items are visited in the iteration order of orderedContent's key set. Null
                    // entries and entries with null content are skipped.
                    for (Long id : cacheObj.orderedContent.keySet()) {
                        ContentInfo contentInfo = cacheObj.orderedContent.get(id);

                        if (contentInfo != null && contentInfo.getContent() != null) {
                            switch (contentInfo.getType()) {
                                case CHANNEL:
                                    Channel channelObj = (Channel) contentInfo.getContent();

                                    ChannelCursor channelCursor = new ChannelCursor();
                                    populateChannelCursor(channelCursor, channelObj, false);
                                    // populateChannelCursor adds no row for a null channel, so an
                                    // empty temporary cursor means the item is skipped.
                                    if (channelCursor.getCount() == 0) {
                                        continue;
                                    }

                                    // The fields are copied out of a one-row ChannelCursor, so
                                    // search results show the same computed values (denied, image,
                                    // recordable) as the channel lists.
                                    channelCursor.moveToFirst();

                                    SearchContentCursor.Channel channel = new SearchContentCursor.Channel();
                                    channel.id = channelCursor.getChannelId();
                                    channel.title = channelCursor.getTitle();
                                    channel.hasSchedule = channelCursor.getHasSchedule() == 1;
                                    // cnId and id both take the channel id.
                                    channel.cnId = channelCursor.getChannelId();
                                    channel.isDenied = channelCursor.getIsDenied();
                                    channel.contractorId = channelCursor.getContractorId();
                                    channel.imageUrl = channelCursor.getImage();
                                    // Comparing with 1 turns the cursor's integer column into a
                                    // boolean.
                                    channel.isRecordable = channelCursor.getRecordable() == 1;

                                    searchCursor.addChannel(channel);
                                    break;
                                case MOVIE:
                                    Movie movie = (Movie) contentInfo.getContent();

                                    SearchContentCursor.Movie movieCursor = new SearchContentCursor.Movie();

                                    movieCursor.id = movie.id;
                                    movieCursor.title = movie.title;
                                    movieCursor.picture = movie.pictureUrl;
                                    movieCursor.year = movie.year;
                                    movieCursor.description = movie.description;
                                    movieCursor.tags = movie.tags;
                                    movieCursor.duration = movie.duration;
                                    movieCursor.directors = movie.directors;
                                    movieCursor.actors = movie.actors;

                                    searchCursor.addMovie(movieCursor);
                                    break;
                                case SERIES:
                                    Series series = (Series) contentInfo.getContent();

                                    SearchContentCursor.Series seriesCursor = new SearchContentCursor.Series();

                                    seriesCursor.id = series.id;
                                    seriesCursor.title = series.title;
                                    seriesCursor.picture = series.pictureUrl;
                                    seriesCursor.description = series.description;
                                    seriesCursor.year = series.year;
                                    seriesCursor.tags = series.tags;
                                    seriesCursor.seasons = series.seasons;
                                    seriesCursor.directors = series.directors;
                                    seriesCursor.actors = series.actors;

                                    searchCursor.addSeries(seriesCursor);
                                    break;
                                case TELECAST:
                                    Telecast telecast = (Telecast) contentInfo.getContent();

                                    TelecastItemCursor telecastItemCursor = new TelecastItemCursor();

                                    // Telecasts go through the same visibility rules as rubric
                                    // pages, judged at the current second. A telecast that fails
                                    // them adds no row.
                                    populateCursorFromTelecast(telecast, locations, System.currentTimeMillis()/1000, telecastItemCursor);

                                    // An empty cursor means the telecast was filtered out, so
                                    // nothing is added for it.
                                    if (telecastItemCursor.getCount() == 0) {
                                        continue;
                                    }

                                    telecastItemCursor.moveToFirst();

                                    SearchContentCursor.Telecast telecastCursor = new SearchContentCursor.Telecast();

                                    telecastCursor.id = telecastItemCursor.getTelecastId();
                                    telecastCursor.title = telecastItemCursor.getTitle();
                                    telecastCursor.cnId = telecastItemCursor.getChannelId();
                                    // The search row's isDenied is filled from the telecast
                                    // cursor's isPaid value.
                                    telecastCursor.isDenied = telecastItemCursor.isPaid();
                                    telecastCursor.contractorId = telecastItemCursor.getContractorId();
                                    telecastCursor.imageUrl = telecastItemCursor.getImage();
                                    telecastCursor.channelTitle = telecastItemCursor.getChannelTitle();
                                    telecastCursor.telecastTimeIndex = telecastItemCursor.getTime();

                                    searchCursor.addTelecast(telecastCursor);
                                    break;
                            }
                        }
                    }

                    // no_more_data is always true here, because search results arrive as one batch
                    // with no further pages.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("no_more_data", true);
                    searchCursor.setExtras(bundle);

                    return searchCursor;
                }
                // One row per related rubric: its id, and the whole rubric serialised to JSON by
                // Gson. A -1 id or a failure gives an empty cursor.
                case 23: { // rubricator/related/#
                    long rubricId = ContentUris.parseId(uri);

                    String[] cols = new String[2];
                    cols[0] = "_id";
                    cols[1] = "data";

                    MatrixCursor cursor = new MatrixCursorEx(cols);

                    if (rubricId != -1) {
                        try {
                            List<Rubric> rubrics = data.getRelatedRubrics(rubricId);

                            if (rubrics != null) {
                                for (Rubric r : rubrics) {
                                    // A new Gson is created for each row. A shared instance would
                                    // give the same JSON.
                                    Gson gson = new Gson();
                                    Object[] values = {r.id, gson.toJson(r)};
                                    cursor.addRow(values);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return cursor;
                }
                // selectionArgs lists the channel ids. Pass one uses a stored current telecast
                // when there is one, and otherwise groups the channel by territory. Pass two makes
                // one request per territory. Pass three writes rows in the order the ids were
                // requested. Example: ids 1, 2, 3 with only 1 stored, and 2 and 3 in territory 7,
                // make a single request for [2, 3] in territory 7.
                case 24: { // channels/current_telecasts
                    TelecastItemCursor cur = new TelecastItemCursor();
                    if (selectionArgs != null) {
                        HashMap<Long, List<Long>> channelsByTerritory = new HashMap<Long, List<Long>>();
                        HashMap<Long, Long> channelContractors = new HashMap<Long, Long>();

                        HashMap<Long, Telecast> result = new HashMap<Long, Telecast>(selectionArgs.length);

                        // The map only gathers telecasts. Rows are written later in the order of
                        // selectionArgs, whatever order the requests return in.
                        for (String cnIdStr : selectionArgs) {
                            // Parsed outside any try, so a non-numeric id throws
                            // NumberFormatException out of query.
                            long cnId = Long.parseLong(cnIdStr);
                            Channel channel = null;
                            try {
                                channel = data.getChannel(cnId);
                            } catch (Exception e) {
                                // nothing happened
                            }

                            if (channel != null) {
                                // The channel's first location supplies both the territory used
                                // for grouping and the contractor written into the row.
                                MediaLocation location = channel.locations.get(0);
                                long territoryId = location.territoryId;
                                // A contractor is recorded only for channels that were found, and
                                // rows are later written only for channels with a recorded
                                // contractor.
                                channelContractors.put(cnId, location.contractorId);

                                // false is passed as the third argument, where
                                // populateChannelCursor passes true.
                                Telecast telecast = data.getStoredCurrentTelecast(cnId, territoryId, false);

                                if (telecast != null) {
                                    result.put(cnId, telecast);
                                } else {
                                    List<Long> channelIds = channelsByTerritory.get(territoryId);

                                    if (channelIds == null) {
                                        channelIds = new ArrayList<Long>();
                                        channelsByTerritory.put(territoryId, channelIds);
                                    }
                                    channelIds.add(cnId);
                                }
                            }
                        }

                        // One getCurrentTelecasts call per territory. A failure is caught, and
                        // those channels simply get no row.
                        for (Long territoryId : channelsByTerritory.keySet()) {
                            List<Long> channelIds = channelsByTerritory.get(territoryId);
                            List<Telecast> telecasts = null;

                            try {
                                telecasts = data.getCurrentTelecasts(channelIds, territoryId);
                            } catch (Exception e) {
                                // nothing happened
                            }

                            if (telecasts != null) {
                                for (Telecast telecast : telecasts) {
                                    // Results are keyed by each telecast's own channel id. The
                                    // final pass reads only the requested ids, so any other key is
                                    // never used.
                                    result.put(telecast.channel.channelId, telecast);
                                }
                            }
                        }

                        // The ids are parsed again here so that rows come out in request order.
                        for (int i = 0; i < selectionArgs.length; i++) {
                            long channelId = Long.parseLong(selectionArgs[i]);

                            Telecast telecast = result.get(channelId);

                            if (telecast != null) {

                                TelecastImage eImg = telecast.getImage(TelecastImage.Profile.IMAGE);

                                String eUrl = null;

                                if (eImg != null) {
                                    eUrl = eImg.location;
                                }

                                int viewsCount = telecast.viewsCount;

                                Long contractorId = channelContractors.get(channelId);

                                // A channel not found in the data layer has no contractor entry
                                // and so gets no row.
                                if (contractorId != null) {
                                    String channelTitle = data.getChannelTitle(telecast.channel.channelId);
                                    // The denied column is always 0 in this branch.
                                    cur.addRow(telecast.id, telecast.date.toSeconds(), telecast.duration, telecast.title, eUrl, channelTitle, telecast.channel.channelId, contractorId.longValue(), 0, telecast.isHighlight(), viewsCount, telecast.description);
                                }
                            }
                        }
                    }

                    cur.setNotificationUri(getContext().getContentResolver(), uri);

                    return cur;
                }
                // Returns one row holding the previous and next telecasts, as JSON, around the
                // telecast named in the query parameter.
                case 25: { // navigation/#
                    String[] cols = new String[3];
                    cols[0] = "_id";
                    cols[1] = "prev_telecast";
                    cols[2] = "next_telecast";

                    MatrixCursor cursor = new MatrixCursorEx(cols);
                    long id = ContentUris.parseId(uri);

                    // Ids of 0 or less, including -1 from a URI with no id segment, return an
                    // empty cursor before any parsing.
                    if (id <= 0) {
                        return cursor;
                    }

                    String telecastParameter = uri.getQueryParameter("telecast");
                    // Long.valueOf is outside the try, so a missing or non-numeric telecast
                    // parameter throws out of query.
                    long telecastId = Long.valueOf(telecastParameter);

                    try {
                        // The result is read as a two-element array: index 0 is the previous
                        // telecast and index 1 the next. A null entry becomes a null column.
                        Telecast[] navigationItems = data.getNavigationItems(id, telecastId);
                        Telecast prevTelecast = navigationItems[0];
                        Telecast nextTelecast = navigationItems[1];

                        // The row's _id is the raw telecast parameter string, not the number
                        // parsed from the path.
                        Object[] values = {
                                telecastParameter,
                                prevTelecast != null ? prevTelecast.toJson() : null,
                                nextTelecast != null ? nextTelecast.toJson() : null
                        };
                        cursor.addRow(values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return cursor;
                }
                // Returns the id of the channel to start with. The stored last channel is used
                // when it is still in the list, and the first channel otherwise. Example: stored
                // id 9 with list [3, 4] gives 3.
                case 26: { // last_channel
                    String[] cols = new String[1];
                    cols[0] = "cn_id";

                    MatrixCursor cursor = new MatrixCursorEx(cols);

                    String stringParameter = uri.getQueryParameter("age_filter");
                    int age = -1;
                    if (stringParameter != null) {
                        age = Integer.valueOf(stringParameter);
                    }
                    data.setAge(age);

                    List<Channel> channels = null;
                    try {
                        channels = data.getChannels(null);
                    } catch (Exception e) {
                        // do nothing
                    }

                    if (channels != null && !channels.isEmpty()) {
                        Channel channel = null;

                        Context context = getContext();
                        // Kids mode is passed so that LastChannel reads the last-channel record
                        // for that mode.
                        LastChannel lastChannel = new LastChannel(context, isKidsMode);
                        long lastChannelId = lastChannel.getLastChannel();

                        for (Channel ch : channels) {
                            if (ch.channelId == lastChannelId) {
                                channel = ch;
                                break;
                            }
                        }

                        // Falls back to the head of the list when the stored id is missing from
                        // it. An empty or null list gives no row at all.
                        if (channel == null) {
                            channel = channels.get(0);
                        }

                        Object[] values = {
                                Long.valueOf(channel.channelId),
                        };
                        cursor.addRow(values);
                    }

                    return cursor;
                }
                // Lists iptv contractors that have a private office URL and support the current
                // device idiom.
                case 27: { // content_providers
                    String[] cols = new String[5];
                    cols[0] = "_id";
                    cols[1] = "name";
                    cols[2] = "brand_name";
                    cols[3] = "image";
                    cols[4] = "private_office_uri";

                    MatrixCursor cursor = new MatrixCursorEx(cols);

                    try {
                        for (Contractor c : ServiceLocator.contractorsByService(Service.Type.iptv)) {
                            if (c.privateOfficeURL == null) {
                                continue;
                            }

                            // The idiom is TV when Utils.isTV is true, and MOBILE otherwise. It is
                            // worked out again for each contractor and is the same every time.
                            Contractor.SupportedOfficeIdioms device = Contractor.SupportedOfficeIdioms.MOBILE;
                            if (Utils.isTV()) {
                                device = Contractor.SupportedOfficeIdioms.TV;
                            }

                            // Contractors whose supported idioms lack the current device are left
                            // out.
                            if (!c.supportedOfficeIdioms.contains(device)) {
                                continue;
                            }

                            ContractorImage eImg = c.getImage(ContractorImage.ProfileType.SQUARE_SOLID);
                            String eUrl = null;
                            if (eImg != null) {
                                eUrl = eImg.getUrl();
                            }

                            Object[] values = {
                                    Long.valueOf(c.contractorId),
                                    c.name,
                                    c.brandName,
                                    eUrl,
                                    c.privateOfficeURL
                            };
                            cursor.addRow(values);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Unable to get contractors", e);
                    }

                    return cursor;
                }
                // Rows are built from stored channel data only, so this list triggers no
                // per-channel server calls.
                case 28: { // allowed channels
                    ChannelCursor cursor = new ChannelCursor();

                    try {
                        for (Channel channel : data.getAllowedChannels()) {
                            populateChannelCursor(cursor, channel, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    return cursor;
                }
                // The URI number is a start index passed to getMoviesList, and selection "more"
                // asks for the next page. This call is outside any try, so its exceptions reach
                // the caller.
                case 29: { // movies/#
                    long startIndex = ContentUris.parseId(uri);

                    MoviesItemCursor moviesCursor = new MoviesItemCursor();

                    boolean isMore = selection != null && selection.equals("more");

                    // Each movie in the returned list becomes one row, in list order.
                    List<Movie> movies = data.getMoviesList(startIndex, isMore);

                    for (Movie movie: movies) {
                        moviesCursor.addRow(movie);
                    }

                    return moviesCursor;
                }
                // Lists the playable sources for a movie, with _id 0 on every row.
                case 30: { // movie_locations/#
                    long movieId = ContentUris.parseId(uri);

                    String[] cols = new String[4];
                    cols[0] = "_id";
                    cols[1] = "type";
                    cols[2] = "video_id";
                    cols[3] = "video_url";

                    // A plain MatrixCursor is used here, where the other branches use
                    // MatrixCursorEx.
                    MatrixCursor locationCursor = new MatrixCursor(cols);

                    List<MovieLocationInfo> locations = data.getMovieLocations(movieId);

                    for (MovieLocationInfo location: locations) {
                        locationCursor.addRow(new Object[]{ 0, location.type, location.videoId, location.videoUrl });
                    }

                    return locationCursor;
                }
                case 31: { // series/#
                    long startIndex = ContentUris.parseId(uri);

                    SeriesItemCursor seriesCursor = new SeriesItemCursor();

                    boolean isMore = selection != null && selection.equals("more");

                    List<Series> seriesList = data.getSeriesList(startIndex, isMore);

                    for (Series s: seriesList) {
                        seriesCursor.addRow(s);
                    }

                    return seriesCursor;
                }
                // The second-to-last segment is the series id and the last is the season number.
                // Example: episodes/12/3 gives series 12, season 3.
                case 32: { // episodes/#/#
                    EpisodesItemCursor episodesCursor = new EpisodesItemCursor();

                    try {
                        List<String> uriSegments = uri.getPathSegments();

                        long seriesId = Long.parseLong(uriSegments.get(uriSegments.size() - 2));
                        int seasonNumber = Integer.parseInt(uriSegments.get(uriSegments.size() - 1));

                        boolean isMore = selection != null && selection.equals("more");

                        List<SeriesEpisode> episodesList = data.getEpisodesList(seriesId, seasonNumber, isMore);

                        for (SeriesEpisode e: episodesList) {
                            episodesCursor.addRow(e.episodeId, e.pictureUrl, e.title, e.duration, e.episodeNumber);
                        }
                    } catch (Exception e) {
                        // Any failure, including one inside getEpisodesList, reaches the caller as
                        // this IllegalArgumentException rather than as an empty cursor.
                        throw new IllegalArgumentException("Wrong URI: " + uri);
                    }

                    return episodesCursor;
                }
                // At most one row. getMovieById runs outside any try, so its exceptions reach the
                // caller.
                case 33: { // movie_by_id/#
                    long movieId = ContentUris.parseId(uri);

                    Movie movie = data.getMovieById(movieId);

                    MoviesItemCursor moviesCursor = new MoviesItemCursor();

                    if (movie != null) {
                        moviesCursor.addRow(movie);
                    }

                    return moviesCursor;
                }
                // At most one row. getSeriesById runs outside any try, so its exceptions reach the
                // caller.
                case 34: { // series_by_id/#
                    long seriesId = ContentUris.parseId(uri);

                    Series series = data.getSeriesById(seriesId);

                    SeriesItemCursor seriesCursor = new SeriesItemCursor();

                    if (series != null) {
                        seriesCursor.addRow(series);
                    }

                    return seriesCursor;
                }
                // Codes 13 and 14 are handled only by delete and insert, so querying them also
                // lands here.
                default:
                    throw new IllegalArgumentException("Wrong URI: " + uri);
            }
        }
    }

    /**
     * Every row is judged against one currentTime, so a long list cannot change visibility partway
     * through. A null list gives an empty cursor.
     */
    private TelecastItemCursor buildCursorFromTelecast(List<Telecast> telecasts, LongSparseArray<TelecastLocationInfo> locations) {
        TelecastItemCursor telecastItemCursor = new TelecastItemCursor();

        if (telecasts == null) {
            return telecastItemCursor;
        }

        // Seconds, to match telecast.date.toSeconds() in populateCursorFromTelecast.
        long currentTime = System.currentTimeMillis() / 1000;

        for (Telecast t : telecasts) {
            populateCursorFromTelecast(t, locations, currentTime, telecastItemCursor);
        }

        return telecastItemCursor;
    }

    /**
     * Collects the telecast ids in list order and fetches their location info in one data-layer
     * call. The result is keyed by telecast id for locations.get in populateCursorFromTelecast.
     */
    private LongSparseArray<TelecastLocationInfo> getCachedLocations(List<Telecast> telecasts) {
        long[] telecastIds = new long[telecasts.size()];
        for (int i = 0; i < telecasts.size(); i++) {
            Telecast t = telecasts.get(i);
            telecastIds[i] = t.id;
        }

        return data.getCachedLocations(telecastIds);
    }

    /**
     * A failed favourite lookup is logged at info level and counts as not favourite.
     */
    private boolean isFavorite(long channelId) {
        boolean isFavorite = false;

        try {
            isFavorite = data.isFavourite(channelId);
        } catch (Exception e) {
            Log.i(TAG, "Unable to get favorite state");
        }

        return isFavorite;
    }

    /**
     * Adds at most one row per channel; a null channel adds none, which is why callers check
     * getCount. allowServerCall chooses the getChannelInfo and getCurrentTelecast calls over their
     * getStored variants.
     */
    private void populateChannelCursor(ChannelCursor cursor, Channel channel, boolean allowServerCall) {
        if (channel == null) {
            return;
        }

        // The first media location supplies both the territory for the lookups and the contractor
        // for the purchase check.
        MediaLocation location = channel.locations.get(0);
        long territoryId = location.territoryId;

        ChannelInfo info = null;
        Telecast currentTelecast = null;

        // Each server-side lookup fails on its own, so a failed info request still lets the
        // current telecast load, and both still produce a row.
        if (allowServerCall) {
            try {
                info = data.getChannelInfo(channel.channelId, territoryId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                currentTelecast = data.getCurrentTelecast(channel.channelId, territoryId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The stored variants sit outside any try, so their exceptions reach the caller.
            info = data.getStoredChannelInfo(channel.channelId, territoryId);
            currentTelecast = data.getStoredCurrentTelecast(channel.channelId, territoryId, true);
        }

        // Uses the wrapper, so a failed favourite lookup still yields a row marked as not
        // favourite.
        boolean isFavorite = isFavorite(channel.channelId);

        boolean allowPurchase = false;
        try {
            allowPurchase = data.allowPurchases(location.contractorId);
        } catch (Exception e) {
            Log.i(TAG, "Unable to get allow purchase status");
        }

        // The row is always added once the channel is non-null, even when info or currentTelecast
        // is null.
        cursor.addRow(channel, info, currentTelecast, isFavorite, allowPurchase);
    }

    /**
     * Adds a row only for telecasts that can be shown right now. Null arguments add nothing.
     */
    private void populateCursorFromTelecast(Telecast telecast, LongSparseArray<TelecastLocationInfo> locations, long currentTime, TelecastItemCursor cursor) {
        if (telecast == null || locations == null || cursor == null) {
            return;
        }

        // Seconds elapsed since the telecast started; a negative value means it has not started
        // yet.
        long timeIndex = currentTime - telecast.date.toSeconds();

        TelecastLocationInfo telecastLocationInfo = locations.get(telecast.id);

        boolean isPast = timeIndex < 0;
        boolean isOutdated = timeIndex > telecast.duration;
        // Example with start 1000 and duration 600: at now = 1300, timeIndex is 300, so the
        // telecast is current. At 1700, timeIndex is 700, so it is outdated. At 900, timeIndex is
        // -100, so it is past and also current. At 1600, timeIndex is 600, which is neither
        // current nor outdated.
        boolean isCurrent = timeIndex < telecast.duration;

        Channel channel = data.getChannelFromCache(telecast.channel.channelId);

        boolean isLocationCached = telecastLocationInfo != null;
        // && binds tighter than ||. A row is shown if the telecast is running and its channel is
        // cached, or if it is outdated and has cached location info. Neither rule shows a telecast
        // whose timeIndex is negative or exactly equal to the duration.
        boolean canBeShown = !isPast && isCurrent && channel != null || isOutdated && isLocationCached;

        if (!canBeShown) {
            return;
        }

        String channelTitle = data.getChannelTitle(telecast.channel.channelId);
        long channelId = telecast.channel.channelId;
        // The contractor defaults to 2 when neither cached location info nor a current channel
        // supplies one.
        long contractorId = 2;
        boolean isDenied = false;

        if (isLocationCached) {
            contractorId = telecastLocationInfo.contractorId;
            isDenied = telecastLocationInfo.status == Rip.RipStatus.ACCESS_DENIED;
        }

        // For a running telecast with a cached channel, the channel's first location replaces the
        // contractor. It can set the denied flag but never clears one that came from the location
        // info.
        if (isCurrent && channel != null) {
            MediaLocation channelLocation = channel.locations.get(0);
            contractorId = channelLocation.contractorId;

            if (channelLocation.access == MediaLocation.Access.denied) {
                isDenied = true;
            }
        }

        // The IMAGE profile supplies the picture URL, and it stays null when that profile is
        // absent.
        TelecastImage eImg = telecast.getImage(TelecastImage.Profile.IMAGE);

        String eUrl = null;

        if (eImg != null) {
            eUrl = eImg.location;
        }

        int viewsCount = telecast.viewsCount;

        cursor.addRow(telecast.id, telecast.date.toSeconds(), telecast.duration, telecast.title, eUrl, channelTitle, channelId, contractorId, isDenied ? 1 : 0, telecast.isHighlight(), viewsCount, telecast.description);
    }

    /**
     * Handles only clear_cache, allowed channels, favourite channels and playlists. Each branch
     * notifies the channel lists it affects, and every other URI throws.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        android.util.Log.d(TAG, "delete, " + uri.toString());

        // Built with the same authority and path that onCreate registers for last_channels.
        Uri last_channels_uri = new Uri.Builder().scheme("content").authority("ru.cn.api.tw").appendPath("last_channels").build();
        Uri channels_uri = TvContentProviderContract.channels();

        switch (uriMatcher.match(uri)) {
            // clear_cache invalidates the data layer with true, marks ads for update and clears
            // the stored WhereAmI. It then notifies both channel lists and always returns 1.
            case 13: // clear_cache
                data.invalidate(true);
                DorvolioAds.setNeedsUpdate();
                ServiceLocator.clearWhereAmI();

                getContext().getContentResolver().notifyChange(channels_uri, null);
                getContext().getContentResolver().notifyChange(last_channels_uri, null);
                return 1;
            case 28: // allowed channels
                try {
                    // selectionArgs is passed unchanged. On success the channels, last_channels
                    // and allowed-channels URIs are notified and 1 is returned; otherwise 0.
                    if (data.delAllowedChannel(selectionArgs)) {
                        Uri channels_allowed_uri = new Uri.Builder().scheme("content").authority("ru.cn.api.tw").appendPath(TvContentProviderContract.queryAllowedChannels).build();
                        getContext().getContentResolver().notifyChange(channels_uri, null);
                        getContext().getContentResolver().notifyChange(last_channels_uri, null);
                        getContext().getContentResolver().notifyChange(channels_allowed_uri, null);
                        return 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            // Removes the favourite named by the URI id. On success both channel lists are
            // notified; a false result or an exception returns 0.
            case 14: // favourite_channels/*
                long channelId = ContentUris.parseId(uri);

                try {
                    if (data.delFavouriteChannel(channelId)) {
                        getContext().getContentResolver().notifyChange(channels_uri, null);
                        getContext().getContentResolver().notifyChange(last_channels_uri, null);
                        return 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            // The playlist location to remove is selectionArgs[0], so null or empty selectionArgs
            // throws. On success the playlist URI is notified, the data layer is invalidated with
            // false, and then both channel lists are notified.
            case 1: // playlists
                String loc = selectionArgs[0];

                boolean isCompleted = false;

                try {
                    isCompleted = data.delUserPlaylist(loc);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (isCompleted) {
                    getContext().getContentResolver().notifyChange(uri, null);
                    data.invalidate(false);
                    getContext().getContentResolver().notifyChange(channels_uri, null);
                    getContext().getContentResolver().notifyChange(last_channels_uri, null);
                }

                // Returns 1 whether isCompleted is true or false.
                return 1;
            default:
                break;
        }

        throw new IllegalArgumentException("Wrong URI: " + uri);
    }

    /**
     * Returns null for every URI, so the provider reports no MIME types.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Handles playlists, favourites, the PIN code and allowed channels, and returns the given URI
     * on success. Playlists, favourites and allowed channels return null on failure; every other
     * URI throws.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        android.util.Log.d(TAG, "insert, " + uri.toString());

        Uri channels_uri = TvContentProviderContract.channels();
        Uri last_channels_uri = new Uri.Builder().scheme("content").authority("ru.cn.api.tw").appendPath("last_channels").build();
        switch (uriMatcher.match(uri)) {
            // The values are passed unchanged to addUserPlaylist. On failure or exception the
            // result is null and no notifications are sent.
            case 1: // playlists
                boolean isOk = false;
                try {
                    isOk = data.addUserPlaylist(values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isOk) {
                    // invalidate runs before the notifications, so observers that re-query do so
                    // after the data layer has been invalidated.
                    data.invalidate(false);
                    getContext().getContentResolver().notifyChange(channels_uri, null);
                    getContext().getContentResolver().notifyChange(last_channels_uri, null);

                    getContext().getContentResolver().notifyChange(uri, null);
                    return uri;
                }
                return null;
            // Adds the channel named by the URI id to favourites and notifies both channel lists
            // when addFavouriteChannel returns true.
            case 14: // favourite_channels/*
                long channelId = ContentUris.parseId(uri);

                try {
                    if (data.addFavouriteChannel(channelId)) {
                        getContext().getContentResolver().notifyChange(channels_uri, null);
                        getContext().getContentResolver().notifyChange(last_channels_uri, null);
                        return uri;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            // The value is read from the "pin_code" key, while the query cursor's column is named
            // "pincode". A null value is passed on to addPinCode as it is.
            case 18: { // user_pin_code
                String pinCode = values.getAsString("pin_code");

                try {
                    data.addPinCode(pinCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Notification and the returned URI happen even when addPinCode threw.
                getContext().getContentResolver().notifyChange(uri, null);
                return uri;
            }
            // Mirrors the delete branch for allowed channels: on success the same three URIs are
            // notified.
            case 28: { // allowed channels
                try {
                    if (data.addAllowedChannel(values)) {
                        Uri channels_allowed_uri = new Uri.Builder().scheme("content").authority("ru.cn.api.tw").appendPath(TvContentProviderContract.queryAllowedChannels).build();
                        getContext().getContentResolver().notifyChange(channels_uri, null);
                        getContext().getContentResolver().notifyChange(last_channels_uri, null);
                        getContext().getContentResolver().notifyChange(channels_allowed_uri, null);
                        return uri;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            default:
                break;
        }
        throw new IllegalArgumentException("Wrong URI: " + uri);
    }

    /**
     * Creates the data object and registers every path. Returns true so the system treats the
     * provider as loaded.
     */
    @Override
    public boolean onCreate() {
        android.util.Log.d(TAG, "onCreate");
        data = new TvContentProviderData(getContext());

        // NO_MATCH as the root code means the bare authority with no path matches nothing.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("ru.cn.api.tw", "playlists", 1);

        uriMatcher.addURI("ru.cn.api.tw", "channels", 2);
        uriMatcher.addURI("ru.cn.api.tw", "channels/next/*", 6);
        uriMatcher.addURI("ru.cn.api.tw", "channels/prev/*", 7);
        uriMatcher.addURI("ru.cn.api.tw", "channels/locations/*", 5);
        uriMatcher.addURI("ru.cn.api.tw", "channels/current_telecasts", 24);
        uriMatcher.addURI("ru.cn.api.tw", "channels/*", 4);
        uriMatcher.addURI("ru.cn.api.tw", "navigation/#", 25);

        uriMatcher.addURI("ru.cn.api.tw", "last_channels", 3);
        uriMatcher.addURI("ru.cn.api.tw", "last_channel", 26);
        uriMatcher.addURI("ru.cn.api.tw", "dates/#", 8);
        uriMatcher.addURI("ru.cn.api.tw", "schedule/locations/#", 12);
        uriMatcher.addURI("ru.cn.api.tw", "schedule/#", 10);
        uriMatcher.addURI("ru.cn.api.tw", "schedule/time/#", 11);
        // The literal locations and time paths come before this wildcard date path, so they are
        // matched first.
        uriMatcher.addURI("ru.cn.api.tw", "schedule/*/#", 9);
        uriMatcher.addURI("ru.cn.api.tw", "clear_cache", 13);
        uriMatcher.addURI("ru.cn.api.tw", "favourite_channels/*", 14);
        // The allowed-channels path, with or without a trailing number, maps to the same code 28.
        uriMatcher.addURI("ru.cn.api.tw", TvContentProviderContract.queryAllowedChannels, 28);
        uriMatcher.addURI("ru.cn.api.tw", TvContentProviderContract.queryAllowedChannels + "/#", 28);
        uriMatcher.addURI("ru.cn.api.tw", "contractor/#", 15);
        uriMatcher.addURI("ru.cn.api.tw", "contractor", 16);
        uriMatcher.addURI("ru.cn.api.tw", "content_providers", 27);
        uriMatcher.addURI("ru.cn.api.tw", "channel_by_number/#", 17);
        uriMatcher.addURI("ru.cn.api.tw", "user_pin_code", 18);

        uriMatcher.addURI("ru.cn.api.tw", "rubricator/related/#", 23);
        uriMatcher.addURI("ru.cn.api.tw", "rubricator/items/#", 21);
        uriMatcher.addURI("ru.cn.api.tw", "rubricator/search_items/#", 22);
        uriMatcher.addURI("ru.cn.api.tw", "movies/#", 29);
        uriMatcher.addURI("ru.cn.api.tw", "movie_by_id/#", 33);
        uriMatcher.addURI("ru.cn.api.tw", "movie_locations/#", 30);
        uriMatcher.addURI("ru.cn.api.tw", "series/#", 31);
        uriMatcher.addURI("ru.cn.api.tw", "series_by_id/#", 34);
        uriMatcher.addURI("ru.cn.api.tw", "episodes/#/#", 32);

        return true;
    }

    /**
     * Handles playlists, channels and current telecasts, and always returns 1 for them; every
     * other URI throws.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        android.util.Log.d(TAG, "update, " + uri.toString());

        switch (uriMatcher.match(uri)) {
            // Replaces the playlist at selectionArgs[0] with the given values. Only the playlist
            // URI is notified, and only on success.
            case 1: // playlists
                String oldLocation = selectionArgs[0];
                boolean isComplete = false;

                try {
                    isComplete = data.updateUserPlaylist(oldLocation, values);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (isComplete) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return 1;
            // Invalidates the data layer with false, then notifies the channels and last_channels
            // URIs so open channel cursors re-query.
            case 2: // channels
                data.invalidate(false);

                // With selection "contractor" and at least one argument, the first argument is
                // parsed as a contractor id for preventServerCacheOnce. A non-numeric value throws
                // NumberFormatException.
                if ("contractor".equals(selection) &&
                        selectionArgs != null && selectionArgs.length > 0) {
                    long cid = Long.parseLong(selectionArgs[0]);

                    data.preventServerCacheOnce(cid);
                }

                Uri last_channels_uri = new Uri.Builder().scheme("content").authority("ru.cn.api.tw").appendPath("last_channels").build();

                getContext().getContentResolver().notifyChange(uri, null);
                getContext().getContentResolver().notifyChange(last_channels_uri, null);
                return 1;
            // Only sends a notification, which makes observers of the current_telecasts query
            // rebuild it.
            case 24: // channels/current_telecasts
                getContext().getContentResolver().notifyChange(uri, null);
                return 1;
            default:
                break;
        }

        throw new IllegalArgumentException("Wrong URI: " + uri);
    }
}
