package ru.cn.tv;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FavouriteStarTest {
    /** Stands where TvContentProvider's favourite_channels path is, recording what it is asked. */
    public static class FavouritesProvider extends ContentProvider {
        static final List<String> requests = new CopyOnWriteArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            requests.add("insert " + uri.getPath());
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            requests.add("delete " + uri.getPath());
            return 1;
        }
    }

    @Test
    public void clickAddsTheChannelThenRemovesIt() throws InterruptedException {
        FavouritesProvider.requests.clear();
        Robolectric.setupContentProvider(FavouritesProvider.class, "ru.cn.api.tw");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FavouriteStar star = new FavouriteStar(activity, null);

        // Before a channel is set a click changes nothing.
        star.performClick();
        star.favourite(12, false);
        star.performClick();
        awaitRequests(1);
        assertEquals(true, star.isSelected());
        star.performClick();
        awaitRequests(2);
        assertEquals(false, star.isSelected());
        assertEquals(Arrays.asList("insert /favourite_channels/12", "delete /favourite_channels/12"), FavouritesProvider.requests);
    }

    private static void awaitRequests(int count) throws InterruptedException {
        for (int i = 0; i < 500 && FavouritesProvider.requests.size() < count; i++)
            Thread.sleep(10);
    }
}
