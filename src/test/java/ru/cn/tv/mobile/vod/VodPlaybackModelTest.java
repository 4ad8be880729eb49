/*
 * Checks how VodPlaybackModel picks a movie's playback location from the rows the provider
 * returns. It also checks that the no-ads purchase goes through the router it was given.
 * LocationsProvider also serves as the base for the providers in the other vod tests, which
 * inherit its start-up and write methods and override only query. The model's info must be
 * observed for values to arrive, and each load is followed by a fixed one-second wait before its
 * result is read.
 */
package ru.cn.tv.mobile.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.cn.mvvm.RxLoader;
import ru.cn.tv.mobile.Routable;

@RunWith(RobolectricTestRunner.class)
public class VodPlaybackModelTest {

    /** Movie locations as the provider gives them: per movie id, rows of (type, video_id, video_url). */
    public static class LocationsProvider extends ContentProvider {
        /**
         * Returning true reports a successful start, so the provider can be created by Robolectric
         * and queried.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "type", "video_id", "video_url"});
            // Movie 301 gets four locations: an unknown type 9, a type 1 without a video id, a
            // type 2 with an id but no URL, and a type 1 with both. The model is expected to pick
            // the third, so the first two must count as not playable.
            if (uri.getLastPathSegment().equals("301")) {
                cursor.addRow(new Object[]{1, 9, "unknown-provider", "http://127.0.0.1/1"});
                cursor.addRow(new Object[]{2, 1, null, "http://127.0.0.1/2"});
                cursor.addRow(new Object[]{3, 2, "ivi-301", null});
                cursor.addRow(new Object[]{4, 1, "renritec-301", "http://127.0.0.1/4"});
            } else {
                // Any other movie has only the unknown type, which leaves no playable location.
                cursor.addRow(new Object[]{1, 9, "unknown-provider", "http://127.0.0.1/1"});
            }
            return cursor;
        }

        /**
         * No MIME types or writes are served: these return null or 0 for every call.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * A fixed 1 s wait of 50 rounds of 20 ms, each draining the main looper so the loader's result
     * is posted.
     */
    private void await() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void firstPlayableLocationChosenNoneGivesNullAndNoAdsPurchaseRouted() throws Exception {
        Robolectric.buildContentProvider(LocationsProvider.class).create("ru.cn.api.tw");
        List<String> routes = new ArrayList<>();
        VodPlaybackModel model = new VodPlaybackModel(new RxLoader(RuntimeEnvironment.getApplication()),
                to -> routes.add(to.getIntent().getAction()));
        // An observer keeps the live data active, so loads deliver their values to it.
        model.vodInfo().observeForever(info -> { });

        model.load(301);
        await();
        VodContentInfo info = model.vodInfo().getValue();
        assertEquals(VodContentProvider.IVI, info.provider);
        assertEquals("ivi-301", info.videoId);

        model.load(302);
        await();
        // 302 offers only the unknown location, so the info becomes null.
        assertNull(model.vodInfo().getValue());

        model.purchaseNoAds();
        // The route is read right after the call with no wait, so routing happens synchronously.
        assertEquals(Routable.ACTION_PURCHASE_NO_ADS, routes.get(0));
    }
}
