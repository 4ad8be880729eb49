/*
 * Drives two ad presenters inside a Robolectric activity whose content view is a single
 * FrameLayout. The metadata presenter is built from a MetadataItem whose attribute map supplies a
 * button title and a URI. The test shows it twice, taps the button, checks the view intent, and
 * then hides it. The native contextual presenter takes a Binder that fills only components 1 and 4
 * and records the clickable views passed to registerTemplate. This lets the test count clickables
 * per ad type and check the close callback, both from a tap and from a one-minute timer.
 */
package ru.cn.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ru.cn.ad.metadata.MetadataAdPresenter;
import ru.cn.ad.natives.presenters.NativeContextualPresenter;
import ru.cn.testing.Finger;
import ru.dorvolio.ads_core.NativeAdAdapter;
import ru.dorvolio.player.metadata.MetadataItem;
import ru.onlain.tv.mobile.moe.R;

@RunWith(RobolectricTestRunner.class)
public class AdPresentersTest {
    /**
     * The activity is set up and made visible before the instance initialiser below sets the
     * container as its content view, so presenters attach to a view in a live window.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
    private final FrameLayout container = new FrameLayout(activity);
    {
        activity.setContentView(container);
    }

    @Test
    public void metadataButtonOpensItsUri() {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("X-TV-PEERS-BUTTON-TITLE", "To the shop");
        attributes.put("X-TV-PEERS-BUTTON-URI", "http://127.0.0.1/shop");
        MetadataAdPresenter presenter = new MetadataAdPresenter(container, new MetadataItem("ad", "1", 0, 1000, attributes));

        presenter.show();
        // A second show must not add another view, so the child count below stays at one.
        presenter.show();
        assertEquals(1, container.getChildCount());
        Button button = (Button) presenter.presentingView();
        assertEquals("To the shop", button.getText().toString());
        Finger.tap(button);
        // getNextStartedActivity pops the intent that the tap started, so only a launch caused by
        // the button is seen here.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/shop", opened.getDataString());

        presenter.hide();
        assertEquals(0, container.getChildCount());
        // An item with an empty attribute map has no button title or URI, and showing it leaves
        // the container empty.
        new MetadataAdPresenter(container, new MetadataItem("ad", "2", 0, 1000, new HashMap<>())).show();
        assertEquals(0, container.getChildCount());
    }

    /** An ad with a headline and an action only, of the given type. */
    private static final class Binder implements NativeAdAdapter.ViewBinder {
        /**
         * Returned by getAdType; type 2 makes the presenter register one clickable and type 1
         * makes it register three.
         */
        final int type;
        /**
         * Holds whatever list the presenter passes to registerTemplate, so the test can inspect it
         * after show; it is null until then.
         */
        List<View> clickables;

        Binder(int type) {
            this.type = type;
        }

        @Override
        public boolean bind(TextView view, int component) {
            // Component 1 gets Headline and component 4 gets Install; every other text component
            // returns false, as do all image components.
            if (component == 1 || component == 4) {
                view.setText(component == 1 ? "Headline" : "Install");
                return true;
            }
            return false;
        }

        @Override
        public boolean bind(ImageView view, int component) {
            return false;
        }

        @Override
        public boolean bind(Button view, int component) {
            // A Button is a TextView, so buttons follow the same text rules, and a button for
            // component 4 reads Install.
            return bind((TextView) view, component);
        }

        @Override
        public int getAdType() {
            return type;
        }

        @Override
        public View registerTemplate(View template, List<View> clickables) {
            this.clickables = clickables;
            return template;
        }
    }

    @Test
    public void contextualBannerShowsTheAdAndClosesByButtonOrAfterAMinute() {
        List<String> closed = new ArrayList<>();
        NativeContextualPresenter presenter = new NativeContextualPresenter(activity, container);
        Binder install = new Binder(2);

        presenter.show(install, () -> closed.add("close"));
        View view = presenter.presentingView();
        assertSame(view, container.getChildAt(0));
        assertEquals("Headline", ((TextView) view.findViewById(R.id.id_7f09028b)).getText().toString());
        // With binder type 2, this view and id_7f09002e are GONE, and id_7f09003c shows string
        // resource string_7f0f0037.
        assertEquals(View.GONE, view.findViewById(R.id.id_7f09004a).getVisibility());
        assertEquals(activity.getString(R.string.string_7f0f0037), ((TextView) view.findViewById(R.id.id_7f09003c)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.id_7f09002e).getVisibility());
        // Type 2 registers exactly one clickable: the button the binder filled with Install.
        assertEquals(1, install.clickables.size());
        assertEquals("Install", ((Button) install.clickables.get(0)).getText().toString());

        // Tapping id_7f090087 runs the close callback once. Idling the main looper for 60 seconds
        // then fires it a second time from a delayed task.
        Finger.tap(view.findViewById(R.id.id_7f090087));
        assertEquals(1, closed.size());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(2, closed.size());

        // destroy removes the presenter's view from the container.
        presenter.destroy();
        assertEquals(0, container.getChildCount());

        Binder content = new Binder(1);
        presenter.show(content, () -> closed.add("close"));
        // Type 1 registers three clickables instead of one, and id_7f0900a6 is GONE.
        assertEquals(3, content.clickables.size());
        assertEquals(View.GONE, presenter.presentingView().findViewById(R.id.id_7f0900a6).getVisibility());
        presenter.destroy();
        // After destroy the one-minute timer does not fire again: the count stays at two and the
        // container stays empty.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(2, closed.size());
        assertNull(container.getChildAt(0));
    }
}
