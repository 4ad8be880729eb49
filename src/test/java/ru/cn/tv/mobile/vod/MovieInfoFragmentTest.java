/*
 * Shows MovieInfoFragment over a provider that knows a single movie and checks how its fields are
 * rendered. The test drives the activity's MovieInfoViewModel. An RxLoader must be bound in the
 * application scope before the fragment is created, and the provider must be registered before
 * anything queries it. Setting a known id fills the info panel. Switching to an unknown id leaves
 * the view model without info, and the panel is hidden.
 */
package ru.cn.tv.mobile.vod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.cn.api.provider.cursor.MoviesItemCursor;
import ru.cn.mvvm.RxLoader;
import ru.cn.mvvm.view.ViewModels;
import ru.onlain.tv.mobile.moe.R;
import toothpick.Toothpick;
import toothpick.config.Module;

@RunWith(RobolectricTestRunner.class)
public class MovieInfoFragmentTest {

    /** movie_by_id/301 is one catalogue movie; any other id is unknown. */
    public static class MovieProvider extends VodPlaybackModelTest.LocationsProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MoviesItemCursor cursor = new MoviesItemCursor();
            // Only id 301 gets a row, with three genres, a one-name director list and a null actor
            // list; every other id gets an empty cursor.
            if (uri.getLastPathSegment().equals("301")) {
                cursor.addRow(301, "Winter forest", null, null, "2015", "A walk in the forest.",
                        new String[]{"Nature", "Documentary", "Family"}, 5430L, new String[]{"Ivanov"}, null);
            }
            return cursor;
        }
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheMovieLoadedByIdAndHidesAnUnknownOne() throws Exception {
        // Registers the provider under the app's content authority, so the loader's queries reach
        // it instead of a real provider.
        Robolectric.buildContentProvider(MovieProvider.class).create("ru.cn.api.tw");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Module module = new Module();
        module.bind(RxLoader.class).toInstance(new RxLoader(activity));
        Toothpick.openScope(activity.getApplication()).installModules(module);
        MovieInfoFragment fragment = new MovieInfoFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();

        // The test sets the movie on the view model kept for the activity; the fragment's view
        // reflects it only because the fragment uses that same instance.
        MovieInfoViewModel viewModel = ViewModels.get(activity, MovieInfoViewModel.class);
        viewModel.setMovie(301);
        // Waits up to 50 rounds of 20 ms for info to arrive, draining the main looper each time,
        // and stops early once it does.
        for (int i = 0; i < 50 && viewModel.info().getValue() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View view = fragment.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.id_movie_info_wrapper).getVisibility());
        assertEquals("Winter forest", text(view, R.id.id_movie_title));
        // The tags line is the year followed by only the first two of the three genres.
        assertEquals("2015, Nature, Documentary", text(view, R.id.id_movie_tags));
        // The duration 5430 is read as seconds: 5430 / 60 = 90.5, shown as 90 min.
        assertEquals("90 min", text(view, R.id.id_duration));
        assertEquals("Director: Ivanov", text(view, R.id.id_movie_director));
        // The null actor list hides the actors line.
        assertEquals(View.GONE, view.findViewById(R.id.id_movie_actors).getVisibility());

        viewModel.setMovie(302);
        // This loop instead waits until the info clears, because an unknown id yields an empty
        // cursor.
        for (int i = 0; i < 50 && viewModel.info().getValue() != null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, view.findViewById(R.id.id_movie_info_wrapper).getVisibility());
    }
}
