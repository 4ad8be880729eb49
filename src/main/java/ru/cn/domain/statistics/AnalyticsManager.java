/*
 * Static entry point for the app's analytics. initialize always sets up AppMetrica, and
 * Crashlytics through Fabric. When tracking is enabled it also sets up DorvolioTracker, Facebook
 * app events, Flurry and the AmberDataTracker, and sends one location report. The event methods
 * then forward to a reporting call: some to AppMetrica, some to DorvolioTracker.error as an
 * UNKNOWN_ERROR entry with key=value text, and many build a map of event values and call
 * PinkiePie.DianePie. The only state is amberDataTracker.
 */
package ru.cn.domain.statistics;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.PinkiePie;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.HashMap;
import java.util.Map;

import ru.cn.domain.statistics.dorvolio.ErrorCode;
import ru.cn.domain.statistics.dorvolio.DorvolioTracker;
import ru.cn.tv.mobile.playeroptions.BottomSheetMenuDialog;
import ru.cn.tv.mobile.search.SearchContext;
import ru.cn.utils.Logger;
import ru.cn.utils.Utils;
import ru.dorvolio.httpclient.HttpClient;

public class AnalyticsManager {

    /**
     * Set only by initialize when tracking is enabled; read by trackLogin, which skips the pixel
     * while it is null.
     */
    private static AmberDataTracker amberDataTracker;

    public static void initialize(Application app, boolean trackingEnabled, boolean release) {

        // The same id becomes the Crashlytics user identifier and, when tracking is on, the Flurry
        // user id.
        String uuid = Utils.getUUID(app);

        AppMetrica.init(app, release);

        Kit[] kits;
        Throwable ndkLoadException = null;

        // Creating the NDK kit throws LinkageError when its native part can't be linked, and
        // Crashlytics then runs alone. The error is held and logged only after Fabric.with has
        // started the kits.
        try {
            CrashlyticsNdk ndk = new CrashlyticsNdk();
            kits = new Kit[]{new Crashlytics(), ndk};
        } catch (LinkageError e) {
            ndkLoadException = e;
            kits = new Kit[]{new Crashlytics()};
        }

        Fabric.with(app, kits);

        Crashlytics.setUserIdentifier(uuid);

        if (ndkLoadException != null) {
            Logger.logException(ndkLoadException);
        }

        // With tracking off, none of the services below are set up, amberDataTracker stays null
        // and no location is sent.
        if (trackingEnabled) {
            DorvolioTracker.singletonize(app);

            try {
                // A FacebookException is logged, and the rest of the set-up still runs.
                AppEventsLogger.activateApp(app);
            } catch (FacebookException e) {
                Log.e("Analytics", "unable to initialize Facebook SDK", e);
            }

            // Uncaught-exception capture is switched off here; Crashlytics, started above, already
            // captures crashes.
            new FlurryAgent.Builder()
                    .withCaptureUncaughtExceptions(false)
                    .withLogEnabled(true)
                    .build(app, "YOUR_FLURRY_API_KEY");

            FlurryAgent.setUserId(uuid);

            String amberDataAppId = "YOUR_AMBER_DATA_APP_ID";
            amberDataTracker = new AmberDataTracker(app, amberDataAppId);
            // Runs once during initialize; later location reports need another call to
            // trackGeoLocation.
            trackGeoLocation(app);
        }
    }

    /**
     * Puts the channel, the contractor id as decimal text and the content into the event values;
     * purchase_overlay_lk fills the same keys.
     */
    public static void purchase_overlay(long contractorId, String channel, String content) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("channel", channel);
        String contractor = Long.toString(contractorId);
        eventValues.put("contractor", contractor);
        eventValues.put("content", content);

        PinkiePie.DianePie();
    }

    public static void purchase_overlay_lk(long contractorId, String channel, String content) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("channel", channel);
        String contractor = Long.toString(contractorId);
        eventValues.put("contractor", contractor);
        eventValues.put("content", content);

        PinkiePie.DianePie();
    }

    /**
     * The account id is passed on as decimal text. The default user agent serves as both the
     * device info and the ua parameter of the pixel.
     */
    public static void trackLogin(Context context, String ipAddress, long account) {
        String deviceInfo = HttpClient.defaultUserAgent();

        String androidId = Utils.getAndroidId(context);
        String advertisingId = Utils.getGadId(context);

        // Skipped if initialize ran with trackingEnabled set to false, because amberDataTracker is
        // then null.
        if (amberDataTracker != null) {
            amberDataTracker.trackLogin(Long.toString(account), androidId, advertisingId, ipAddress, deviceInfo);
        }
    }


    public static void channelRubricSelected(String rubric) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("rubric", rubric);

        PinkiePie.DianePie();
    }

    public static void future_telecast_selected() {
        PinkiePie.DianePie();
    }

    public static void menuItemSelected(String item) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("item", item);

        PinkiePie.DianePie();
    }

    public static void movieRubricSelected(String rubric) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("rubric", rubric);

        PinkiePie.DianePie();
    }

    public static void peerstv_plus() {
        Map<String, Object> eventValues = new HashMap<>();
        PinkiePie.DianePie();
    }

    public static void player_minimize() {
        PinkiePie.DianePie();
    }

    /**
     * The option is stored as its enum name through toString.
     */
    public static void player_option(BottomSheetMenuDialog.OptionType optionType) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("option", optionType.toString());

        PinkiePie.DianePie();
    }

    /**
     * Only resultCode 0 is reported; any other code sends nothing. With a null productId, DianePie
     * is still called, but the AppMetrica revenue and purchase reports are skipped.
     */
    public static void purchase_complete(String productId, int resultCode) {
        if (resultCode == 0) {
            Map<String, Object> eventValues = new HashMap<>();
            if (productId != null) {
                eventValues.put("product_id", productId);
            }

            PinkiePie.DianePie();

            if (productId != null) {
                AppMetrica.reportRevenue(productId);
                AppMetrica.reportPurchase(productId);
            }
        }
    }

    /**
     * Checkout is reported to AppMetrica only with a non-null product id; DianePie is called
     * either way.
     */
    public static void purchase_start(String productId) {
        Map<String, Object> eventValues = new HashMap<>();
        if (productId != null) {
            eventValues.put("product_id", productId);
        }

        PinkiePie.DianePie();

        if (productId != null) {
            AppMetrica.reportCheckout(productId);
        }
    }

    public static void recommend_next(String action) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("action", action);

        PinkiePie.DianePie();
    }

    public static void start_search() {

        PinkiePie.DianePie();
    }

    public static void store_open(String contractor, String from) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("contractor", contractor);
        eventValues.put("from", from);

        PinkiePie.DianePie();
    }

    public static void trackAppOpen() {
        AppMetrica.reportAppOpen();
    }

    /**
     * Both favourite methods report the same channel id and differ only in the source they pass:
     * PLAYER here, SCHEDULE below.
     */
    public static void trackFavoriteFromPlayer(long channelId) {
        AppMetrica.reportFavorite(channelId, AppMetrica.FavoriteSource.PLAYER);
    }

    public static void trackFavoriteFromSchedule(long channelId) {
        AppMetrica.reportFavorite(channelId, AppMetrica.FavoriteSource.SCHEDULE);
    }

    /**
     * Either fine or coarse location permission is enough; without both it returns at once. Only
     * the network provider's cached fix is read, and no new fix is requested.
     */
    public static void trackGeoLocation(Context ctx) {
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        Location geoLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // No cached fix means nothing is sent.
        if (geoLocation == null) {
            return;
        }

        double latitude = geoLocation.getLatitude();
        double longitude = geoLocation.getLongitude();
        float accuracy = geoLocation.getAccuracy();

        // Example text: "source=android_network;lat=10.5;lon=20.25;precise=30.0", where precise is
        // the accuracy figure the fix reports.
        String params = "source=android_network;" +
                "lat=" + latitude + ";" +
                "lon=" + longitude + ";" +
                "precise=" + accuracy;

        // Location goes to DorvolioTracker.error as an UNKNOWN_ERROR entry tagged GeoLocation,
        // with 0 as the numeric argument.
        DorvolioTracker.error(ErrorCode.UNKNOWN_ERROR, "GeoLocation", 0, params);
    }

    public static void trackInterfaceChange() {
        String device = "device=" + Build.DEVICE;
        String manufacturer = ";manufacturer=" + Build.MANUFACTURER;
        String board = ";board=" + Build.BOARD;
        String brand = ";brand=" + Build.BRAND;

        // Gives text such as "device=x;manufacturer=y;board=z;brand=w", sent under the tag
        // UserInterfaceChange.
        String userInterface = device + manufacturer + board + brand;

        DorvolioTracker.error(ErrorCode.UNKNOWN_ERROR, "UserInterfaceChange", 0, userInterface);
    }

    public static void trackPaidChannelClick(long channelId) {
        AppMetrica.reportPaidChannel(channelId);
    }

    public static void trackPaidShowClick(long showId) {
        AppMetrica.reportPaidShow(showId);
    }

    public static void trackProductClick(String product) {
        AppMetrica.reportPack(product);
    }

    public static void trackPromoCodeAccept(String code) {
        AppMetrica.reportPromoCodeAccept(code);
    }

    public static void trackPromoCodeEnter(String code) {
        AppMetrica.reportPromoCodeEnter(code);
    }

    public static void trackPromoCodeMenuClick() {
        // The menu source is a shared singleton, while the web source below carries the entered
        // code.
        AppMetrica.reportPromoCodeOpen(AppMetrica.PromoCodeSource.Menu.INSTANCE);
    }

    public static void trackPromoCodeWebClick(String code) {
        AppMetrica.PromoCodeSource source = new AppMetrica.PromoCodeSource.Web(code);
        AppMetrica.reportPromoCodeOpen(source);
    }

    public static void trackSubscriptionsOpen() {
        AppMetrica.reportSubscribes();
    }

    public static void trackTryTrialClick(long channelId) {
        AppMetrica.reportTryTrial(channelId);
    }

    /**
     * The four listed SearchContext values map to their own "from" labels, and any other value
     * becomes "other".
     */
    public static void use_search(SearchContext context) {
        Map<String, Object> eventValues = new HashMap<>();

        switch (context) {
            case TELECAST:
                eventValues.put("from", "telecasts");
                break;
            case CHANNELS:
                eventValues.put("from", "channels");
                break;
            case MOVIES:
                eventValues.put("from", "movies");
                break;
            case SERIES:
                eventValues.put("from", "series");
                break;
            default:
                eventValues.put("from", "other");
                break;
        }
        PinkiePie.DianePie();
    }

    public static void view_search(String clickFrom) {

        Map<String, Object> eventValues = new HashMap<>();
        // clickFrom is stored as given, including null.
        eventValues.put("click_from", clickFrom);

        PinkiePie.DianePie();
    }
}
