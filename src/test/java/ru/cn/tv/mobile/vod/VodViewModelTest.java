/*
 * Checks VodViewModel's paging against a provider that remembers how many pages it has served. A
 * first load gives one page of two rows, and a follow-up load gives the accumulated pages. A
 * rubric whose query throws leaves the view model's value null. Results are read only after a
 * fixed one-second wait, and an observer keeps the live data active throughout.
 */
package ru.cn.tv.mobile.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.cn.mvvm.RxLoader;

@RunWith(RobolectricTestRunner.class)
public class VodViewModelTest {

    /** A rubric's movies, two a page, with the pages loaded so far; series fail. */
    public static class MoviesProvider extends VodPlaybackModelTest.LocationsProvider {
        /**
         * Kept across queries on this provider instance: a 'more' selection adds a page, and any
         * other selection resets the count to one.
         */
        private int pages;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Any path not starting with movies throws, which is the failure the model must turn
            // into null.
            if (!uri.getPathSegments().get(0).equals("movies")) {
                throw new IllegalStateException("no series here");
            }
            pages = "more".equals(selection) ? pages + 1 : 1;
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title"});
            // Rows run from i = 0 to pages*2 - 1, titled rubric-i. Two pages give ids 0 to 3, the
            // last titled 12-3.
            for (int i = 0; i < pages * 2; i++) {
                cursor.addRow(new Object[]{i, uri.getLastPathSegment() + "-" + i});
            }
            return cursor;
        }
    }

    /**
     * Waits a fixed 1 s, draining the main looper each round, then returns whatever cursor the
     * view model holds.
     */
    private Cursor await(VodViewModel model) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return model.vods().getValue();
    }

    @Test
    public void rubricPagesLoadInTurnAndAFailureGivesNull() throws Exception {
        Robolectric.buildContentProvider(MoviesProvider.class).create("ru.cn.api.tw");
        VodViewModel model = new VodViewModel(new RxLoader(RuntimeEnvironment.getApplication()));
        model.vods().observeForever(cursor -> { });

        model.setRubric(12, VodType.MOVIES);
        model.load(false);
        assertEquals(2, await(model).getCount());
        // Four rows after load(true) mean the follow-up query carried the 'more' selection and
        // found the count at one.
        model.load(true);
        Cursor next = await(model);
        assertEquals(4, next.getCount());
        next.moveToLast();
        assertEquals("12-3", next.getString(1));

        model.setRubric(13, VodType.SERIES);
        model.load(false);
        assertNull(await(model));
    }
}
