/*
 * Hosts VodFragment over a provider with one populated rubric and checks the grid and the empty
 * state. Each show() commits the fragment synchronously and then waits a fixed second of looper
 * time for the loader. The fragment's movie listener receives the cursor positioned on the tapped
 * row, and the test records that row's id. A rubric with no rows must switch the fragment to its
 * empty view and message.
 */
package ru.cn.tv.mobile.vod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.cn.api.provider.cursor.MoviesItemCursor;
import ru.cn.mvvm.RxLoader;
import ru.cn.testing.Finger;
import ru.onlain.tv.mobile.moe.R;
import toothpick.Toothpick;
import toothpick.config.Module;

@RunWith(RobolectricTestRunner.class)
public class VodFragmentTest {

    /** Rubric 12 has three movies; any other rubric has none. */
    public static class MoviesProvider extends VodPlaybackModelTest.LocationsProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MoviesItemCursor cursor = new MoviesItemCursor();
            // Only rubric 12 queried without a selection gets rows. Movie i gets id i, title Movie
            // i, year 200i and length 5400, so grid position 1 holds id 2.
            if (uri.getLastPathSegment().equals("12") && selection == null) {
                for (int i = 1; i <= 3; i++) {
                    cursor.addRow(i, "Movie " + i, null, null, "200" + i, null, null, 5400L, null, null);
                }
            }
            return cursor;
        }
    }

    /**
     * A fixed 1 s wait of 50 rounds of 20 ms, each draining the main looper so loader results
     * reach the views.
     */
    private void await() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private View show(FragmentActivity activity, VodFragment fragment) throws InterruptedException {
        // Replacing the same container lets the second call swap the first fragment out; commitNow
        // makes its view available right away.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        await();
        return fragment.getView();
    }

    @Test
    public void rubricGridShowsItsMoviesAndAnEmptyRubricSaysSo() throws Exception {
        Robolectric.buildContentProvider(MoviesProvider.class).create("ru.cn.api.tw");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        Module module = new Module();
        module.bind(RxLoader.class).toInstance(new RxLoader(activity));
        Toothpick.openScope(activity.getApplication()).installModules(module);

        VodFragment fragment = VodFragment.newInstance(12, VodType.MOVIES);
        List<Long> selected = new ArrayList<>();
        // Reads the _id column of the row the received cursor points at.
        fragment.setMoviesListListener(cursor -> selected.add(cursor.getLong(cursor.getColumnIndex("_id"))));
        View view = show(activity, fragment);
        RecyclerView grid = view.findViewById(R.id.id_7f0902ad);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, view.findViewById(R.id.id_7f090135).getVisibility());
        RecyclerView.ViewHolder second = grid.findViewHolderForAdapterPosition(1);
        assertEquals("Movie 2", ((TextView) second.itemView.findViewById(R.id.title_view)).getText().toString());
        Finger.tap(second.itemView);
        assertEquals(2L, (long) selected.get(0));

        // Rubric 13 matches no rows, so the fragment must show its empty view and the empty-state
        // text.
        View empty = show(activity, VodFragment.newInstance(13, VodType.MOVIES));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.id_7f090135).getVisibility());
        assertEquals(activity.getString(R.string.string_7f0f013d),
                ((TextView) empty.findViewById(R.id.id_7f090136)).getText().toString());
    }
}
