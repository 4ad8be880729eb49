package ru.cn.tv.stb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ru.cn.di.ApplicationModule;
import ru.cn.di.CatalogueModule;
import ru.cn.di.StbModule;
import ru.cn.domain.statistics.dorvolio.DorvolioTracker;
import ru.cn.player.SimplePlayer;
import ru.cn.testing.AppBackend;
import ru.cn.testing.Panels;
import ru.cn.tv.player.SimplePlayerFragment;
import ru.dorvolio.player.base.MediaPlayer;
import ru.onlain.tv.mobile.moe.R;
import toothpick.Toothpick;

@RunWith(RobolectricTestRunner.class)
public class StbActivityTest {

    @Rule
    public final AppBackend backend = new AppBackend();

    private ActivityController<StbActivity> controller;

    @After
    public void tearDown() {
        // What the screen registers process-wide (network receiver, remote controllers) goes with it.
        controller.pause().stop().destroy();
        Toothpick.reset();
    }

    @Test
    public void theChannelOfTheStartIntentPlaysFullScreen() throws Exception {
        // As App starts on a set-top box: its scope, and the tracker AnalyticsManager creates.
        Toothpick.reset();
        Toothpick.openScope(RuntimeEnvironment.getApplication()).installModules(
                new ApplicationModule(RuntimeEnvironment.getApplication()), new CatalogueModule(), new StbModule());
        DorvolioTracker.singletonize(RuntimeEnvironment.getApplication());
        // Channel 101's first location (contractor 2's), as TvContentProvider gives it from the backend.
        String location = backend.url() + "live/2/101.m3u8";
        // Advanced playback is off by default, so Android's player (Robolectric's) takes the stream.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), android.net.Uri.parse(location)), new ShadowMediaPlayer.MediaInfo(60000, 0));

        // What StartActivity passes on when Utils.isTV().
        Intent start = new Intent(RuntimeEnvironment.getApplication(), StbActivity.class).putExtra("channelId", 101L);
        controller = Robolectric.buildActivity(StbActivity.class, start);
        StbActivity activity = controller.setup().get();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.id_7f0901de);
        SimplePlayer player = fragment.getView().findViewById(R.id.simple_player);
        Panels.waitFor(() -> player.getState() == MediaPlayer.PlayerState.PLAYING);
        assertEquals(0, player.getPlayerType());
        assertEquals(101, ((SimplePlayerFragment) fragment).getChannelId());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aPurchaseFromTheBillingPageAsksTheStoreAndTheChannelStaysDenied() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Toothpick.reset();
        Toothpick.openScope(app).installModules(new ApplicationModule(app), new CatalogueModule(), new StbModule());
        DorvolioTracker.singletonize(app);
        ru.cn.domain.PurchaseManager.Init(app);
        controller = Robolectric.buildActivity(StbActivity.class, new Intent(app, StbActivity.class));
        StbActivity activity = controller.setup().get();

        // OK on the denied channel 108 (contractor 1) opens its office page.
        android.widget.ListView channels = ((android.support.v4.app.ListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.id_7f09007e)).getListView();
        Panels.waitFor(() -> channels.getCount() > 0);
        int row = 0;
        while (((ru.cn.api.provider.cursor.ChannelCursor) channels.getItemAtPosition(row)).getChannelId() != 108)
            row++;
        channels.performItemClick(null, row, 108);
        android.webkit.WebView web = activity.getSupportFragmentManager().findFragmentById(R.id.id_7f090045)
                .getView().findViewById(R.id.webView);
        Panels.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null && shadowOf(web).getLastLoadedUrl().contains("/office/1/"));

        // Its Buy button, as the page calls the store object it was handed.
        String html = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(shadowOf(web).getLastLoadedUrl()).build()).execute().body().string();
        java.util.regex.Matcher buy = java.util.regex.Pattern.compile("store\\.purchase\\('([^']*)', '([^']*)'\\)").matcher(html);
        assertTrue(html, buy.find());
        Object store = shadowOf(web).getJavascriptInterface("store");
        java.lang.reflect.Method purchase = store.getClass().getMethod("purchase", String.class, String.class);
        purchase.setAccessible(true);
        purchase.invoke(store, buy.group(1), buy.group(2));

        assertTrue(shadowOf(web).getLastLoadedUrl().contains("purchaseEvent.purchased = false"));
        try (android.database.Cursor channel = activity.getContentResolver().query(
                ru.cn.api.provider.TvContentProviderContract.channel(108), null, null, null, null)) {
            assertTrue(channel.moveToFirst() && channel.getInt(channel.getColumnIndex("is_denied")) == 1);
        }
    }
}
