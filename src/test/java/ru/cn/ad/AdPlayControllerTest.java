/*
 * Runs the ad controllers under Robolectric against an AppBackend rule. A visible activity's
 * content is one FrameLayout, shared by the player and the ads. Each test records listener
 * callbacks as strings in events and asserts on their order. Work done on other threads is awaited
 * with waitFor, which keeps idling the main looper so results posted there arrive. The VAST test
 * also reads the backend's pixels page to see which tracking calls reached it.
 */
package ru.cn.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.FrameLayout;


import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import ru.cn.ad.video.RenderingSettings;
import ru.cn.ad.video.VAST.VastAdapter;
import ru.cn.ad.natives.presenters.NativePrerollPresenter;
import ru.cn.api.ServiceLocator;
import ru.cn.api.appconfig.AppConfig;
import ru.cn.domain.ads.AdPlaces;
import ru.cn.domain.statistics.dorvolio.DorvolioTracker;
import ru.cn.player.SimplePlayer;
import ru.cn.testing.AppBackend;
import ru.cn.testing.Finger;
import ru.dorvolio.ads_core.AdAdapter;
import ru.dorvolio.ads_core.NativeAdAdapter;
import ru.dorvolio.moneyminer_api.data.replies.AdSystem;
import ru.dorvolio.player.metadata.MetadataItem;
import ru.onlain.tv.mobile.moe.R;

/**
 * The player's ad controllers with ads switched off as the code has them, a VAST pre-roll from the
 * ad stand-ins, and the no-ads button as the app config service sets it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp")
public class AdPlayControllerTest {
    /**
     * As a rule field, JUnit applies the backend around each test, and url() gives its base
     * address.
     */
    @Rule
    public final AppBackend backend = new AppBackend();

    /**
     * setup and visible bring the activity to the resumed state with its window attached, so views
     * placed in it can be tapped.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
    private final FrameLayout container = new FrameLayout(activity);
    {
        // An instance initializer between fields runs in declaration order, so the container is
        // the content view before the player is created.
        activity.setContentView(container);
    }
    private final SimplePlayer player = new SimplePlayer(activity);
    /**
     * JUnit makes a new instance for each test, so no two tests share this list.
     */
    private final List<String> events = new ArrayList<>();

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after ten seconds, and the final assertTrue then fails the test instead of
        // letting it hang.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Each round runs whatever is queued on the main looper, then sleeps 5 ms so other
            // threads can progress.
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void everyAdBreakEndsAtOnceWhileAdsAreOff() throws Exception {
        DorvolioTracker.singletonize(activity);
        AdPlayController controller = new AdPlayController(activity, player, container, new AdPlayController.Listener() {
            @Override
            public void onAdBreak() {
                events.add("break");
            }

            @Override
            public void onAdBreakEnded(boolean continueMovie) {
                events.add("ended " + continueMovie);
            }

            @Override
            public void onAdCompanion(View ad) {
                events.add("companion");
            }

            @Override
            public void onAdStart() {
                events.add("start");
            }

            @Override
            public void onPurchaseNoAds() {
                events.add("purchase");
            }
        });

        // Pre-roll at a channel start.
        controller.resetPreRoll(AdPlaces.getPreRollPlaceId(activity, true));
        controller.startPreRoll();
        // With ads off, the pre-roll is expected to end at once with false and never report a
        // break or a start.
        assertEquals(Collections.singletonList("ended false"), events);
        assertEquals(View.VISIBLE, player.getVisibility());

        // A metadata mid-roll mark covering now: the banner gets no progress, so it shows nothing.
        Map<String, Object> button = new HashMap<>();
        button.put("X-TV-PEERS-BUTTON-TITLE", "To the shop");
        button.put("X-TV-PEERS-BUTTON-URI", "http://127.0.0.1/shop");
        // One time base for both the progress and the mark, so the mark runs from a second ago to
        // a minute ahead.
        long now = System.currentTimeMillis();
        controller.setMiddrollBannerEnabled(true);
        controller.setMetaTags(null);
        // allowBlocking is false and the position is 1 s into a 1-hour duration, while getDateTime
        // returns the same now as the mark.
        controller.setContentProgress(new ContentProgress() {
            public boolean allowBlocking() {
                return false;
            }

            public int getDuration() {
                return 3600000;
            }

            public int getCurrentPosition() {
                return 1000;
            }

            public long getDateTime() {
                return now;
            }
        });
        controller.setMetadata(Collections.singletonList(new MetadataItem("ad", "1", now - 1000, now + 60000, button)));
        // Runs three seconds of main-looper time so anything the controller posts within it
        // executes; events must still hold only the pre-roll's end.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, events.size());
        assertFalse(controller.isPresentingAd());

        // The VOD pre-roll asks for its place, which DorvolioAds does not give while ads are off.
        AdVodPlayController vod = new AdVodPlayController(player, container, activity);
        vod.setListener(new AdVodPlayController.Listener() {
            public void onAdBreak() {
                events.add("vod break");
            }

            public void onAdBreakEnded() {
                events.add("vod ended");
            }

            public void onPurchaseNoAds() {
            }

            public void onAdStarted() {
            }
        });
        vod.startPreroll();
        // The end arrives asynchronously, so it is awaited instead of being asserted at once.
        waitFor(() -> events.contains("vod ended"));
        assertFalse(events.contains("vod break"));
    }

    @Test
    public void vastPreRollLoadsFromTheAdServerAndItsClickIsTracked() throws Exception {
        // Takes the first network of the first place that the backend returns for livePre,
        // blocking until the reply arrives.
        AdSystem network = ServiceLocator.moneyMiner().places("livePre").blockingGet().places.get(0).networks.get(0);
        AdAdapter adapter = new PreRollFactory(activity, false).create(network);
        assertTrue(adapter instanceof VastAdapter);
        adapter.setListener(new AdAdapter.Listener() {
            public void onAdLoaded() {
                events.add("loaded");
            }

            public void onAdStarted() {
                events.add("started");
            }

            public void onAdEnded() {
                events.add("ended");
            }

            public void onAdPurchaseNoAds() {
            }

            public void onError() {
                events.add("error");
            }
        });
        adapter.load();
        // Waits for any callback, then requires that callback to be loaded on its own, with no
        // error.
        waitFor(() -> !events.isEmpty());
        assertEquals(Collections.singletonList("loaded"), events);
        // The media URL comes from the backend, so it is compared against backend.url().
        assertEquals(backend.url() + "media/preroll.mp4", ((VastAdapter) adapter).videoAdInfo.videoUri);

        // The rendering settings point the ad at the same player and container that the test
        // inspects.
        RenderingSettings settings = new RenderingSettings();
        settings.player = player;
        settings.container = container;
        ((VastAdapter) adapter).setRenderingSettings(settings);
        adapter.show();
        // The ad's overlay is expected to be the container's first child.
        View overlay = container.getChildAt(0);
        // The test expects this tap to open the landing page, end the ad and empty the container.
        Finger.tap(overlay.findViewById(R.id.id_7f090021));

        // Robolectric records the started activity instead of launching it, so its data URI can be
        // read back.
        assertEquals("http://127.0.0.1/landing", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(events.contains("ended"));
        assertEquals(0, container.getChildCount());
        // Tracking reaches the backend in the background, so the pixels page is polled until it
        // lists a click.
        waitFor(() -> pixels().contains("click"));
    }

    @Test
    public void noAdsButtonFollowsTheAppConfig() throws Exception {
        // The first read starts loading the settings from the app config service.
        waitFor(() -> AppConfig.getNoAdConfig() != null);
        // The third argument records a purchase tap in events.
        NativePrerollPresenter presenter = new NativePrerollPresenter(activity, container, () -> events.add("purchase"));
        // Every bind returns false, registerTemplate returns the template unchanged, and getAdType
        // is 1.
        presenter.show(new NativeAdAdapter.ViewBinder() {
            public boolean bind(TextView view, int component) {
                return false;
            }

            public boolean bind(ImageView view, int component) {
                return false;
            }

            public boolean bind(Button view, int component) {
                return false;
            }

            public int getAdType() {
                return 1;
            }

            public View registerTemplate(View template, List<View> clickables) {
                return template;
            }
        }, () -> events.add("closed"));

        // The remove-ads button from the presenter's layout, looked up in the shared container.
        Button remove = container.findViewById(R.id.id_7f090025);
        assertEquals(View.VISIBLE, remove.getVisibility());
        assertEquals("Remove ads", remove.getText().toString());
        Finger.tap(remove);
        // Runs eight seconds of queued main-looper work; purchase must come before closed.
        ShadowLooper.idleMainLooper(8, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(java.util.Arrays.asList("purchase", "closed"), events);
    }

    private String pixels() {
        // With \A as the delimiter, next returns the whole body in one piece, and an empty body
        // gives an empty string.
        try (Scanner scanner = new Scanner(new URL(backend.url() + "pixels").openStream()).useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            // Rethrown unchecked so the method can be called from inside a BooleanSupplier.
            throw new RuntimeException(e);
        }
    }
}
