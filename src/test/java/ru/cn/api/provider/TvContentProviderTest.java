/*
 * Checks TvContentProvider through the application ContentResolver, against the AppBackend server
 * that the rule starts for each test. Queries go to content URIs under the ru.cn.api.tw authority.
 * Helpers unwrap the CursorWrapper the resolver returns to reach typed cursors such as
 * ChannelCursor, and build telecast ids the same way the server does. Before each test the UDP
 * proxy setting is enabled and saved, which keeps the multicast channel 107 in the lists until a
 * test turns it off and clears the cache.
 */
package ru.cn.api.provider;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.cn.api.catalogue.replies.Rubric;
import ru.cn.api.parental.BlockedChannelProviderContract;
import ru.cn.api.provider.cursor.ChannelCursor;
import ru.cn.api.provider.cursor.MoviesItemCursor;
import ru.cn.api.provider.cursor.ScheduleItemCursor;
import ru.cn.api.provider.cursor.SearchContentCursor;
import ru.cn.api.provider.cursor.SeriesItemCursor;
import ru.cn.api.provider.cursor.TelecastItemCursor;
import ru.cn.api.tv.replies.Telecast;
import ru.cn.domain.UDPProxySettings;
import ru.cn.testing.AppBackend;
import ru.dorvolio.auth.Auth;
import ru.dorvolio.auth.ContractorAuth;
import ru.dorvolio.auth.data.Account;

/**
 * The provider's jobs: ContentResolver → TvContentProvider → TvContentProviderData → the backend
 * stand-in over localhost.
 */
@RunWith(RobolectricTestRunner.class)
public class TvContentProviderTest {
    @Rule
    public final AppBackend backend = new AppBackend();

    /** A phone plays multicast only through a UDP proxy, and the registry blocks it otherwise. */
    @Before
    public void useUdpProxy() {
        // Saved before each test so that the provider's first channel load already sees the proxy.
        new UDPProxySettings(RuntimeEnvironment.getApplication()).enabled(true).save(RuntimeEnvironment.getApplication());
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static Uri uri(String path) {
        return Uri.parse("content://ru.cn.api.tw/" + path);
    }

    /** The resolver hands out a CursorWrapper around the provider's own cursor. */
    private static <T> T wrapped(Cursor cursor) {
        // The cast is unchecked: T is chosen by the variable the caller assigns to, and a wrong
        // type fails at that assignment with ClassCastException.
        return (T) ((CursorWrapper) cursor).getWrappedCursor();
    }

    /**
     * selection carries a category name such as hd or favourite rather than SQL; null gives the
     * main list.
     */
    private static List<Long> channelIds(Uri uri, String selection) {
        List<Long> ids = new ArrayList<>();
        ChannelCursor cursor = wrapped(resolver().query(uri, null, selection, null, null));
        while (cursor.moveToNext()) {
            ids.add(cursor.getChannelId());
        }
        cursor.close();
        return ids;
    }

    /** Telecast id of the stand-in: broadcast day (UTC+3), channel, slot. */
    private static long telecastId(int daysAgo, long channelId, int slot) {
        // Adding 10800 seconds before dividing by 86400 moves the day boundary to midnight UTC+3.
        long today = Math.floorDiv(System.currentTimeMillis() / 1000 + 10800, 86400);
        // For example, day index 20000, channel 101 and slot 2 give (20000 × 1000 + 101) × 100 + 2
        // = 2000010102.
        return ((today - daysAgo) * 1000 + channelId) * 100 + slot;
    }

    @Test
    public void channelListItsCategoriesAndTheAgeFilter() {
        List<Long> main = channelIds(TvContentProviderContract.channels(), null);
        // Porno and intersection channels stay out of the main list; the playlist-only channel
        // gets a negative id from its title.
        assertEquals(9, main.size());
        assertFalse(main.contains(105L) || main.contains(106L));
        assertTrue(main.get(8) < 0);
        assertEquals(asList(103L), channelIds(TvContentProviderContract.channels(), "hd"));
        assertEquals(asList(105L), channelIds(TvContentProviderContract.channels(), "porno"));
        assertEquals(asList(106L), channelIds(TvContentProviderContract.channels(), "intersections"));
        // all_mobile returns 11 channels, two more than the main list.
        assertEquals(11, channelIds(TvContentProviderContract.channels(), "all_mobile").size());

        ChannelCursor first = wrapped(resolver().query(uri("channels/101"), null, null, null, null));
        first.moveToFirst();
        // The purchased location of contractor 2 (territory 11) comes first; its info is there.
        assertEquals(2, first.getContractorId());
        assertEquals(11, first.getTerritoryId());
        assertEquals("Первый", first.getTitle());
        assertEquals(1, first.getHasSchedule());
        assertEquals(1, first.getNumber());
        // A positive current telecast id shows that the schedule is joined into the channel row.
        assertTrue(first.getCurrentTelecastId() > 0);
        first.close();

        // The age filter drops channel 107 (16+) unless it is allowed.
        assertFalse(channelIds(uri("channels?age_filter=12"), null).contains(107L));

        ContentValues values = new ContentValues();
        values.put("id", 107L);
        // Inserting id 107 into the allowed list lets it through the same age filter, and the
        // allowed list then holds only that id.
        assertNotNull(resolver().insert(uri(TvContentProviderContract.queryAllowedChannels), values));
        assertTrue(channelIds(uri("channels?age_filter=12"), null).contains(107L));
        assertEquals(asList(107L), channelIds(uri(TvContentProviderContract.queryAllowedChannels), null));
    }

    @Test
    public void favouritesAddedAndRemoved() {
        // The channel id is in the path, and the values are null.
        assertNotNull(resolver().insert(uri("favourite_channels/103"), null));
        assertEquals(asList(103L), channelIds(TvContentProviderContract.channels(), "favourite"));
        // Favourites come first among the last channels.
        assertEquals(103L, (long) channelIds(uri("last_channels"), null).get(0));

        // delete returns 1 for the single favourite removed.
        assertEquals(1, resolver().delete(uri("favourite_channels/103"), null, null));
        assertTrue(channelIds(TvContentProviderContract.channels(), "favourite").isEmpty());
    }

    @Test
    public void anExpiredContractorTokenIsRefreshedOnceWhenAChannelPlays() throws Exception {
        // Tokens are issued with a one-second lifetime, so the first token expires during the
        // sleep below.
        System.setProperty("backend.auth.tokenSeconds", "1");
        try {
            assertEquals(2, resolver().query(uri("channels/locations/101"), null, null, null, null).getCount());
            ContractorAuth home = Auth.INSTANCE.getContractorAuth(1);
            List<Account> refreshed = new ArrayList<>();
            // skip(1) ignores the account the stream emits first, so refreshed collects only later
            // refreshes.
            home.account().skip(1).subscribe(refreshed::add);
            // 1.5 seconds outlasts the one-second token lifetime.
            Thread.sleep(1500);
            // The refreshed token lives longer, so it is still good when checked.
            System.setProperty("backend.auth.tokenSeconds", "60");
            // The expired token reloads the channels; contractor 1's playlist answers 401 once.
            assertEquals(2, resolver().query(uri("channels/locations/101"), null, null, null, null).getCount());
            // Exactly one refresh happens for the single 401, and the new token is still valid.
            assertEquals(1, refreshed.size());
            assertFalse(refreshed.get(0).getToken().isExpired());
        } finally {
            // Cleared in finally so that the short lifetime does not carry over to later tests in
            // the same JVM.
            System.clearProperty("backend.auth.tokenSeconds");
        }
    }

    @Test
    public void favouritesStayTheAccountsAcrossDevices() throws Exception {
        // Signing in as a named user stores the favourite on that user's account.
        AppBackend.signIn("anna");
        assertNotNull(resolver().insert(uri("favourite_channels/103"), null));
        // Another device starts with an account of its own, then signs in as the same user.
        ContractorAuth auth = Auth.INSTANCE.getDorvolioAuth();
        auth.logout();
        // Waits up to ten seconds for logout to produce an anonymous account, so the reads below
        // do not use the signed-in one.
        auth.account().filter(a -> a instanceof Account.Anonymous).timeout(10, TimeUnit.SECONDS).blockingFirst();
        // clear_cache drops the cached channel list, so favourites are fetched again for the
        // current account.
        resolver().delete(uri("clear_cache"), null, null);
        assertTrue(channelIds(TvContentProviderContract.channels(), "favourite").isEmpty());
        AppBackend.signIn("anna");
        resolver().delete(uri("clear_cache"), null, null);
        // After signing in again as the same user, 103 is back.
        assertEquals(java.util.Arrays.asList(103L), channelIds(TvContentProviderContract.channels(), "favourite"));
    }

    @Test
    public void channelLocationsInTheirOrder() {
        Cursor cursor = resolver().query(uri("channels/locations/101"), null, null, null, null);
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        // The purchased location comes first; its timezone of 25200 seconds is seven hours.
        assertEquals("purchased", cursor.getString(cursor.getColumnIndex("access")));
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("no_ads_partner")));
        assertEquals(25200, cursor.getLong(cursor.getColumnIndex("timezone")));
        cursor.moveToNext();
        // The second location is contractor 1's live stream, and it has timeshift.
        assertEquals(backend.url() + "live/1/101.m3u8", cursor.getString(cursor.getColumnIndex("location")));
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("has_timeshift")));
        cursor.close();
    }

    @Test
    public void datesAndADayScheduleWithRecordsMarked() {
        Cursor dates = resolver().query(uri("dates/101"), null, null, null, null);
        // Channel 101 has 11 dates, while channel 109 has none.
        assertEquals(11, dates.getCount());
        dates.close();
        assertEquals(0, resolver().query(uri("dates/109"), null, null, null, null).getCount());

        // Formatted in the device's default zone, one day before now.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        ScheduleItemCursor schedule = wrapped(resolver().query(uri("schedule/" + yesterday + "/101"), null, null, null, null));
        assertTrue(schedule.getCount() >= 5);
        int recorded = 0;
        while (schedule.moveToNext()) {
            assertEquals("Первый", schedule.getChannelTitle());
            recorded += schedule.hasRecords() ? 1 : 0;
        }
        // At least four of the day's telecasts are marked as having records.
        assertTrue(recorded >= 4);
        schedule.close();
    }

    @Test
    public void telecastByIdByTimeAndItsLocation() {
        // Yesterday's slot 2 on channel 101.
        long id = telecastId(1, 101, 2);
        Cursor byId = resolver().query(uri("schedule/" + id), null, null, null, null);
        byId.moveToFirst();
        assertEquals("Первый", byId.getString(byId.getColumnIndex("channel")));
        Telecast telecast = Telecast.fromJson(byId.getString(byId.getColumnIndex("data")));
        assertEquals("Новости", telecast.title);
        byId.close();

        // A time one minute after the telecast starts still finds it; the channel goes in the
        // query as cnId.
        Cursor byTime = resolver().query(uri("schedule/time/" + (telecast.date.toSeconds() + 60) + "?cnId=101"), null, null, null, null);
        byTime.moveToFirst();
        // Column 0 holds the telecast id.
        assertEquals(id, byTime.getLong(0));
        byTime.close();

        Cursor location = resolver().query(uri("schedule/locations/" + id), null, null, null, null);
        location.moveToFirst();
        // The record URL is built from contractor 1 and the telecast id.
        assertEquals(backend.url() + "records/1/" + id + ".m3u8", location.getString(location.getColumnIndex("location")));
        assertEquals("ACCESS_ALLOWED", location.getString(location.getColumnIndex("status")));
        location.close();

        // A telecast of today's future has no record.
        assertEquals(0, resolver().query(uri("schedule/locations/" + telecastId(-1, 101, 2)), null, null, null, null).getCount());
    }

    @Test
    public void rubricItemsPageOnUntilNoMoreData() {
        TelecastItemCursor first = wrapped(resolver().query(uri("rubricator/items/1006"), null, null, null, null));
        // The first page leaves no_more_data false; a query with selection more loads further
        // items and sets the flag.
        assertFalse(first.getExtras().getBoolean("no_more_data"));
        int firstCount = first.getCount();
        first.close();

        TelecastItemCursor more = wrapped(resolver().query(uri("rubricator/items/1006"), null, "more", null, null));
        assertTrue(more.getExtras().getBoolean("no_more_data"));
        // The more query returns more rows than the first page.
        assertTrue(more.getCount() > firstCount);
        more.moveToFirst();
        assertEquals(101, more.getChannelId());
        more.close();

        LongSparseArray<String> options = new LongSparseArray<>();
        // The options map is encoded into the URI by rubricItemsUri.
        options.put(3, "views");
        TelecastItemCursor best = wrapped(resolver().query(TvContentProviderContract.rubricItemsUri(1004, options), null, null, null, null));
        best.moveToFirst();
        assertEquals(40, best.getViewsCount());
        best.moveToLast();
        // Channel 102's records are denied.
        assertTrue(best.isPaid());
        best.close();
    }

    @Test
    public void relatedRubricsAndSearchItems() {
        Cursor related = resolver().query(TvContentProviderContract.rubricRelated(1004), null, null, null, null);
        related.moveToFirst();
        // Column 1 holds the rubric as JSON.
        assertEquals(Rubric.UiHintType.STORIES, Rubric.fromJson(related.getString(1)).uiHint);
        related.close();

        LongSparseArray<String> options = new LongSparseArray<>();
        options.put(5, "новост");
        options.put(7, "100");
        SearchContentCursor search = wrapped(resolver().query(TvContentProviderContract.rubricSearchItemsUri(3000, options), null, null, null, null));
        // Both results fit in one page, so no_more_data is true; the telecast comes first, then
        // the movie.
        assertTrue(search.getExtras().getBoolean("no_more_data"));
        assertEquals(2, search.getCount());
        search.moveToFirst();
        assertEquals(ContentType.TELECAST, search.getContentType());
        assertEquals("Первый", search.getTelecast().channelTitle);
        search.moveToNext();
        assertEquals("Новости кино", search.getMovie().title);
        search.close();
    }

    @Test
    public void userPlaylistsFeedTheChannelList() {
        String location = backend.url() + "playlists/my.m3u";
        ContentValues values = new ContentValues();
        values.put("title", "Мой");
        values.put("location", location);
        assertNotNull(resolver().insert(uri("playlists"), values));
        // The playlist holds two entries, but only one adds a channel, since the other carries id
        // 104, which is already listed.
        assertEquals(10, channelIds(TvContentProviderContract.channels(), null).size());

        ContentValues renamed = new ContentValues();
        renamed.put("title", "Другой");
        // The playlist is chosen by its location in selectionArgs, and only its title changes.
        resolver().update(uri("playlists"), renamed, null, new String[]{location});
        Cursor playlists = resolver().query(uri("playlists"), null, null, null, null);
        playlists.moveToFirst();
        assertEquals("Другой", playlists.getString(playlists.getColumnIndex("title")));
        playlists.close();

        resolver().delete(uri("playlists"), null, new String[]{location});
        assertEquals(0, resolver().query(uri("playlists"), null, null, null, null).getCount());
        // Deleting the playlist brings the main list back to nine.
        assertEquals(9, channelIds(TvContentProviderContract.channels(), null).size());
    }

    @Test
    public void pinCodeReplacesTheOldOne() {
        ContentValues values = new ContentValues();
        values.put("pin_code", "1234");
        resolver().insert(uri("user_pin_code"), values);
        values.put("pin_code", "4321");
        // A second insert replaces the pin instead of adding a row, so the query reads 4321.
        resolver().insert(uri("user_pin_code"), values);

        Cursor pin = resolver().query(uri("user_pin_code"), null, null, null, null);
        pin.moveToFirst();
        assertEquals("4321", pin.getString(0));
        pin.close();
    }

    @Test
    public void contractors() {
        Cursor mine = resolver().query(uri("contractor"), null, null, null, null);
        mine.moveToFirst();
        // Column 0 holds the contractor id, which is 1 for this device's own contractor.
        assertEquals(1, mine.getLong(0));
        assertEquals(backend.url() + "img/home.png", mine.getString(mine.getColumnIndex("image")));
        mine.close();

        Cursor other = resolver().query(uri("contractor/2"), null, null, null, null);
        other.moveToFirst();
        assertEquals("Cinema", other.getString(other.getColumnIndex("brand_name")));
        other.close();

        // Contractor 3 has no office; contractor 2's office is for phones, as this device is.
        assertEquals(2, resolver().query(uri("content_providers"), null, null, null, null).getCount());
    }

    @Test
    public void moviesSeriesEpisodesAndAMovieLocation() {
        MoviesItemCursor movies = wrapped(resolver().query(uri("movies/4000"), null, null, null, null));
        assertEquals(3, movies.getCount());
        movies.close();
        // A query with selection more also returns three movies.
        assertEquals(3, resolver().query(uri("movies/4000"), null, "more", null, null).getCount());

        SeriesItemCursor series = wrapped(resolver().query(uri("series_by_id/401"), null, null, null, null));
        series.moveToFirst();
        assertEquals("Морской патруль", series.getTitle());
        series.close();
        assertEquals(2, resolver().query(uri("series/5000"), null, null, null, null).getCount());

        // A season's episodes and a movie's location: MainActivityTest's series and movie.
        assertEquals(5, resolver().query(uri("episodes/401/0"), null, null, null, null).getCount());
        // Movie 303 has no locations.
        assertEquals(0, resolver().query(uri("movie_locations/303"), null, null, null, null).getCount());
        Cursor movie = resolver().query(uri("movie_by_id/302"), null, null, null, null);
        movie.moveToFirst();
        assertEquals("Зимний лес", MoviesItemCursor.toMovieInfo(movie).title);
        movie.close();
    }

    @Test
    public void clearCacheReloadsAndAnEmptyListHasNoLastChannel() {
        assertTrue(channelIds(TvContentProviderContract.channels(), null).contains(107L));
        // Without the proxy the UDP-only channel 107 is dropped once the list reloads.
        new UDPProxySettings(RuntimeEnvironment.getApplication()).enabled(false).save(RuntimeEnvironment.getApplication());
        // clear_cache returns 1 and makes the next query reload the channel list.
        assertEquals(1, resolver().delete(uri("clear_cache"), null, null));
        // With the proxy off and age_filter=18, eight channels remain, and 107 is not among them.
        List<Long> ids = channelIds(uri("channels?age_filter=18"), null);
        assertEquals(8, ids.size());
        assertFalse(ids.contains(107L));

        // Blocking every channel leaves the filtered list empty.
        for (long id : ids) {
            ContentValues values = new ContentValues();
            // Blocks each channel under cn_id; the blocked provider's query reports the id back as
            // cnId.
            values.put("cn_id", id);
            resolver().insert(BlockedChannelProviderContract.blockedChannelsUri(), values);
        }
        // Runs the tasks that the inserts posted to the main looper before the list is read again.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(channelIds(uri("channels?age_filter=18"), null).isEmpty());
        // With every channel blocked, last_channel returns no row.
        assertEquals(0, resolver().query(uri("last_channel?age_filter=18"), null, null, null, null).getCount());
    }
}
