/*
 * Loads the series rubrics from the AppBackend rule's server through the app's own dependency
 * module. It waits while the fragment's progress view shows, then checks that no error view
 * appeared and that the tabs match the catalogue's rubrics holding series, in order.
 */
package ru.cn.tv.mobile.vod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.cn.di.ApplicationModule;
import ru.cn.testing.AppBackend;
import ru.onlain.tv.mobile.moe.R;
import toothpick.Toothpick;

@RunWith(RobolectricTestRunner.class)
public class VodRubricsFragmentTest {

    @Rule
    public AppBackend backend = new AppBackend();

    @Test
    public void seriesTabsAreTheCatalogueRubricsHoldingSeries() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Toothpick.openScope(activity.getApplication()).installModules(new ApplicationModule(activity));
        VodRubricsFragment fragment = VodRubricsFragment.createVodRubricFragment(VodType.SERIES);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        View view = fragment.getView();
        // Polls up to 250 rounds of 20 ms, about 5 s, leaving as soon as the progress view is
        // hidden.
        for (int i = 0; i < 250 && view.findViewById(R.id.progress).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        TabLayout tabs = view.findViewById(R.id.tabs);
        assertEquals(View.GONE, view.findViewById(R.id.error_view).getVisibility());
        // Three tabs are expected, titled in the order the catalogue lists them.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Лучшее за неделю", tabs.getTabAt(0).getText().toString());
        assertEquals("Поиск", tabs.getTabAt(1).getText().toString());
        assertEquals("Сериалы", tabs.getTabAt(2).getText().toString());
    }
}
