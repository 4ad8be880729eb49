/*
 * Static helpers used across the app: device and OS description strings, install and advertising
 * identifiers, ad-targeting URL parameters, calendar building and formatting, pixel conversion and
 * drawable masking. init computes device capability flags (TV, launcher, multicast, WebView
 * avoidance) and keeps them in static fields. isSupportMulticast, maybePlayMulticast, isTV and
 * shouldAvoidWebView read those fields, so they report false until init has run. registerDPadKey
 * counts D-pad presses on non-TV devices, and changeToTVMode acts only after eight presses have
 * been counted. Identifiers are cached in static fields after their first lookup.
 */
package ru.cn.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.UUID;

import ru.cn.api.experiments.Experiments;
import ru.cn.domain.Preferences;
import ru.cn.domain.UDPProxySettings;
import ru.cn.player.ExoPlayerUtils;

public final class Utils {
    /**
     * Filled on the first getAndroidId call; stays null if the settings lookup returned null, so
     * the next call queries again.
     */
    private static String androidId;
    /**
     * In-memory copy of the id persisted under key "uuid" in the "uuid" preferences file.
     */
    private static String installID;

    /**
     * Set by init from TVInterfaceMatcher, or forced to true by changeToTVMode.
     */
    private static boolean isTV;
    private static boolean isLeanback;
    private static boolean isLauncherInstalled;
    /**
     * Assigned only on the TV branch of init, so it stays false on other devices.
     */
    private static boolean isMulticastCapable;
    private static boolean canPlayMulticast;
    private static boolean shouldAvoidWebView;
    /**
     * D-pad arrow presses counted by registerDPadKey; changeToTVMode needs it to reach 8.
     */
    private static int counterDPadKey;

    public static String appendAdTargetingParams(Context context, String src) {
        Uri uri = Uri.parse(src);

        String gadId = getGadId(context);

        if (!uri.isOpaque()) {
            Uri.Builder builder = uri.buildUpon();

            String installId = getUUID(context);
            builder.appendQueryParameter("install_id", installId);

            if (gadId != null) {
                builder.appendQueryParameter("gad_id", gadId);
            }

            return builder.build().toString();
        }

        // Opaque URIs can't use appendQueryParameter, so the query is built by hand
        String rawQuery = uri.getEncodedQuery();

        // Any existing encoded query goes first, because encodedQuery below replaces the whole
        // query.
        List<String> queryParams = new ArrayList<>();
        if (!TextUtils.isEmpty(rawQuery)) {
            queryParams.add(rawQuery);
        }

        String installId = getUUID(context);
        // Joined by hand as install_id=<value>, with no percent-encoding of the value.
        String installIdParam = TextUtils.join("=", Arrays.asList("install_id", installId));
        queryParams.add(installIdParam);

        if (gadId != null) {
            String gadIdParam = TextUtils.join("=", Arrays.asList("gad_id", gadId));
            queryParams.add(gadIdParam);
        }

        String query = TextUtils.join("&", queryParams);

        return uri.buildUpon().encodedQuery(query).build().toString();
    }

    /**
     * Null becomes "na". Spaces become underscores before URL-encoding, so "Model X" gives
     * "Model_X" and "A/B" gives "A%2FB".
     */
    private static String encodedString(String original) {
        if (original == null) {
            return "na";
        }
        String encoded = original.replace(" ", "_");
        try {
            encoded = URLEncoder.encode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Do nothing and return, since it doesn't matter.
            return encoded;
        }
        return encoded;
    }

    public static String getAndroidId(Context context) {
        if (androidId == null) {
            String id = Settings.Secure
                    .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            androidId = id;
        }

        return androidId;
    }

    /**
     * timeZone is an offset in seconds, scaled to milliseconds for SimpleTimeZone; 10800 gives
     * UTC+3 with the zone ID "10800".
     */
    public static Calendar getCalendar(int year, int month, int day, int hour, int minute, int second, int timeZone) {
        Calendar calendar = getCalendar(year, month, day, hour, minute, second);
        String timeZoneId = String.valueOf(timeZone);
        calendar.setTimeZone(new SimpleTimeZone(timeZone * 1000, timeZoneId));
        return calendar;
    }

    /**
     * Builds brand.model/board.device.abi, each part encoded, for example
     * "Brand.Model_X/board1.dev1.arm64-v8a"; a null ABI shows as "na".
     */
    public static String getDeviceString() {
        StringBuilder sb = new StringBuilder();
        String brand = encodedString(Build.BRAND);
        sb.append(brand);
        sb.append(".");
        String model = encodedString(Build.MODEL);
        sb.append(model);
        sb.append("/");
        String board = encodedString(Build.BOARD);
        sb.append(board);
        sb.append(".");
        String devicename = encodedString(Build.DEVICE);
        sb.append(devicename);
        sb.append(".");
        String abi = getMainCPUABI();
        sb.append(encodedString(abi));

        return sb.toString();
    }

    /**
     * TV takes priority over tablet, so a large-screen TV still reports "stb/<manufacturer>".
     */
    public static String getDeviceTypeString(Context context) {
        StringBuilder sb = new StringBuilder();
        if (isTV()) {
            sb.append("stb");
        } else if (isTablet(context)) {
            sb.append("tablet");
        } else {
            sb.append("phone");
        }
        sb.append("/");
        String manufacturer = encodedString(Build.MANUFACTURER);
        sb.append(manufacturer);

        return sb.toString();
    }

    public static String getOSString() {
        StringBuilder sb = new StringBuilder();
        // isLeanback is set only on the TV branch of init, from checkLeanback.
        sb.append(isLeanback ? "AndroidTV" : "Android");
        sb.append("/");
        String version = getOSVersion();
        sb.append(version);

        return sb.toString();
    }

    /**
     * Does nothing until registerDPadKey has counted eight D-pad presses. After that it persists
     * tv_interface and relaunches the app's launch activity with CLEAR_TOP so the UI starts again
     * in TV mode.
     */
    public static void changeToTVMode(Context context) {
        if (counterDPadKey < 8) {
            return;
        }

        isTV = true;
        Preferences.setBoolean(context, "tv_interface", true);

        Intent restartIntent = context.getPackageManager().
                getLaunchIntentForPackage(context.getPackageName());
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(restartIntent);
    }

    /**
     * Allowlist of devices by device, manufacturer and model names.
     */
    private static boolean checkCanPlayMulticast() {
        if ("NV312W".equals(Build.DEVICE) || "NV-310-Wac:revB".equals(Build.DEVICE) ||
                "NV310WAC".equals(Build.DEVICE) || "NV501WAC".equals(Build.DEVICE) ||
                "NV501".equals(Build.DEVICE)) {
            return true;
        }

        if ("TVIP".equalsIgnoreCase(Build.MANUFACTURER) && "tvip_s410".equals(Build.DEVICE)) {
            return true;
        }

        if ("Vermax HD100".equals(Build.MODEL) || "Vermax UHD200".equals(Build.MODEL)) {
            return true;
        }

        if ("NVIDIA".equals(Build.MANUFACTURER) && "foster".equals(Build.DEVICE)) {
            return true;
        }

        if ("Asus".equals(Build.MANUFACTURER) && "fugu".equals(Build.DEVICE)) {
            return true;
        }

        // These generic board names count only on devices already marked as TV, which is why init
        // sets isTV before calling this.
        if (isTV) {
            if (Build.DEVICE.startsWith("rk30sdk")) {
                return true;
            }

            if (Build.DEVICE.startsWith("rk31sdk")) {
                return true;
            }

            if ("MBX".equals(Build.MANUFACTURER) && ("g18ref".equals(Build.DEVICE) ||
                    "f16ref".equals(Build.DEVICE) || "m201".equals(Build.DEVICE))) {
                return true;
            }
        }

        return false;
    }

    /**
     * A NameNotFoundException leaves info null, so a missing package yields false after logging.
     */
    private static boolean checkLauncherInstalled(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo("ru.cn.launcher", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return info != null;
    }

    private static boolean checkLeanback(Context context) {
        return false;
    }

    /**
     * The Linux kernel exposes /proc/net/igmp when it has IGMP multicast support, so the file's
     * presence is the capability test.
     */
    private static boolean checkMulticast() {
        return new File("/proc/net/igmp").exists();
    }

    private static boolean checkShouldAvoidWebView() {
        return "LeMobile".equals(Build.MANUFACTURER) && "le_s2_ww".equals(Build.DEVICE);
    }

    /**
     * dp here is a dimension resource id. getDimension already returns pixels, so that value is
     * returned without further scaling.
     */
    public static int dpToPx(int dp, Resources resources) {
        return (int) resources.getDimension(dp);
    }

    /**
     * Scales by display density and truncates: at density 1.5, 10dp gives 15px and 3dp gives 4
     * (from 4.5).
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static String format(Calendar calendar, String pattern) {
        SimpleDateFormat fmt = new SimpleDateFormat(pattern, Locale.getDefault());
        // Handing over the calendar makes the output use that calendar's time zone rather than the
        // device default.
        fmt.setCalendar(calendar);
        return fmt.format(calendar.getTime());
    }

    public static String getAppVersionName(Context context) {
        String appVersionName;
        try {
            appVersionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersionName = "unknown";
        }
        return appVersionName;
    }

    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    public static Calendar getCalendar(int year, int month, int day) {
        return getCalendar(year, month, day, 0, 0, 0);
    }

    public static Calendar getCalendar(int year, int month, int day, int timeZone) {
        return getCalendar(year, month, day, 0, 0, 0, timeZone);
    }

    /**
     * month is 1-based here and converted to Calendar's 0-based field, so 1 means JANUARY.
     * Milliseconds are zeroed so equal inputs give equal instants; the zone is the device default.
     */
    public static Calendar getCalendar(int year, int month, int day, int hour, int minute, int second) {
        Calendar result = Calendar.getInstance();
        result.set(Calendar.YEAR, year);
        result.set(Calendar.MONTH, month - 1);
        result.set(Calendar.DAY_OF_MONTH, day);
        result.set(Calendar.HOUR_OF_DAY, hour);
        result.set(Calendar.MINUTE, minute);
        result.set(Calendar.SECOND, second);
        result.set(Calendar.MILLISECOND, 0);
        return result;
    }

    /**
     * The result is midnight of the parsed day in the default zone; malformed input throws
     * ParseException to the caller.
     */
    public static Calendar getCalendar(String value) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(format.parse(value));
        return calendar;
    }

    public static Calendar getCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * The ad-id lookup blocks and the library rejects calls on the main thread; any exception is
     * swallowed and null is returned, as it is when the user limits ad tracking.
     */
    public static String getGadId(Context context) {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
                return adInfo.getId();
            }
        } catch (Exception ignore) {
        }

        return null;
    }

    private static String getMainCPUABI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] abis = Build.SUPPORTED_ABIS;
            // SUPPORTED_ABIS is ordered by preference, so the first entry is the main ABI; an
            // empty array yields null.
            return abis.length > 0 ? abis[0] : null;
        }
        // Before Lollipop, CPU_ABI2 wins only when it is x86 or arm64-v8a; otherwise CPU_ABI is
        // used.
        if ("x86".equals(Build.CPU_ABI2) || "arm64-v8a".equals(Build.CPU_ABI2)) {
            return Build.CPU_ABI2;
        }
        return Build.CPU_ABI;
    }

    private static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the per-install id: the in-memory copy, else the stored one, else a new random UUID.
     * apply() writes asynchronously, but the in-memory copy already serves later calls.
     */
    public static String getUUID(Context context) {
        if (installID != null) {
            return installID;
        }

        SharedPreferences uuid = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
        installID = uuid.getString("uuid", null);

        if (installID == null) {
            installID = UUID.randomUUID().toString();

            SharedPreferences.Editor editor = uuid.edit();
            editor.putString("uuid", installID);
            editor.apply();
        }

        return installID;
    }

    public static void init(Context context) {
        // customizing Picasso to use custom client
        Picasso.Builder builder = new Picasso.Builder(context);
        builder.downloader(new OkHttp3Downloader(context));
        // Picasso accepts a singleton only once; a repeated init throws IllegalStateException,
        // which is caught so the rest of init still runs.
        try {
            Picasso.setSingletonInstance(builder.build());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        isLauncherInstalled = checkLauncherInstalled(context);
        // Must be set before checkCanPlayMulticast, whose generic-board rules depend on it.
        isTV = TVInterfaceMatcher.isTV(context);
        if (isTV) {
            // On TV, multicast_streams defaults to true unless the user stored a value.
            Preferences.overrideDefaults("multicast_streams", true);

            isMulticastCapable = checkMulticast();
            isLeanback = checkLeanback(context);
        }

        canPlayMulticast = checkCanPlayMulticast();
        shouldAvoidWebView = checkShouldAvoidWebView();
    }

    /**
     * Compares only the screen-size bits of screenLayout; isTablet combines this check with
     * isXLarge.
     */
    public static boolean isLarge(Context context) {
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLauncherInstalled() {
        return isLauncherInstalled;
    }

    /**
     * Decides in order: an enabled UDP proxy always wins; otherwise a device without IGMP support
     * (or any non-TV device) gets false, and the multicast_block experiment blocks. When ExoPlayer
     * is usable, a stored preference decides outright; with none stored, a true getBoolean result
     * still returns true. Everything else falls back to the device allowlist, so a TV with IGMP
     * and no stored value reaches true through the TV default override.
     */
    public static boolean isSupportMulticast(Context context) {
        UDPProxySettings udpProxySettings = new UDPProxySettings(context);
        if (udpProxySettings.isEnabled()) {
            return true;
        }

        if (!isMulticastCapable) {
            return false;
        }

        if (Experiments.eligibleForExperiment("multicast_block")) {
            return false;
        }

        if (ExoPlayerUtils.isUsable(context)) {
            boolean enabled = Preferences.getBoolean(context, "multicast_streams");
            if (Preferences.hasKey(context, "multicast_streams")) {
                return enabled;
            }

            if (enabled) {
                return true;
            }
        }

        return canPlayMulticast;
    }

    public static boolean isTV() {
        return isTV;
    }

    public static boolean isTablet(Context context) {
        return isLarge(context) || isXLarge(context);
    }

    public static boolean isXLarge(Context context) {
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static Drawable maskedDrawable(Context context, int maskRsrc, int drwId) {
        // The output bitmap takes the mask's size, and the colour drawable is stretched to fit it.
        Bitmap mask = BitmapFactory.decodeResource(context.getResources(), maskRsrc);
        mask.setHasAlpha(true);
        Bitmap drawable = Bitmap.createBitmap(
                mask.getWidth(),
                mask.getHeight(),
                Bitmap.Config.ARGB_8888);

        Drawable color = context.getResources().getDrawable(drwId);

        Paint paint = new Paint();
        // With SRC_IN, the mask (source) is painted only where the already drawn drawable
        // (destination) has alpha, scaled by that alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setAntiAlias(true);

        Canvas canvas = new Canvas(drawable);
        color.setBounds(0, 0, mask.getWidth(), mask.getHeight());
        color.draw(canvas);
        canvas.drawBitmap(mask, 0, 0, paint);
        // The mask is recycled because its pixels have already been drawn into the output bitmap.
        mask.recycle();

        Drawable result = new BitmapDrawable(context.getResources(), drawable);
        return result;
    }

    /**
     * Looser than isSupportMulticast: ignores the proxy, the experiment and the preferences.
     */
    public static boolean maybePlayMulticast() {
        return canPlayMulticast || isMulticastCapable;
    }

    /**
     * Counts only ACTION_DOWN arrow keys from a D-pad source on non-TV devices. It returns true
     * only on the eighth press, so presses 1 to 7 and 9 onward return false; true is the caller's
     * signal to invoke changeToTVMode.
     */
    public static boolean registerDPadKey(KeyEvent ev) {
        if (isTV) {
            return false;
        }

        if ((ev.getSource() & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD &&
                ev.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = ev.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                    keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                    keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                    keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                ++counterDPadKey;
                if (counterDPadKey == 8) {
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * Resolves a theme attribute to the resource it references, or returns attr unchanged when the
     * theme lacks it; an attribute holding a literal value rather than a reference yields
     * resourceId 0.
     */
    public static int resolveResourse(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, typedValue, true)) {
            return typedValue.resourceId;
        }

        return attr;
    }

    /**
     * Установка цвета на статус бар.
     *
     * @param activity активити
     * @param color    цвет
     */
    public static void setActionBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().setStatusBarColor(color);
            View view = activity.getWindow().getDecorView();
            // OR-ing keeps the existing UI flags; the light-status-bar flag switches status bar
            // icons to a dark tint for a light colour.
            view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Set by init for a single manufacturer and device pair.
     */
    public static boolean shouldAvoidWebView() {
        return shouldAvoidWebView;
    }
}
