/*
 * Static helpers that supply player settings and checks. User-agent text comes from package info,
 * and one shared HTTP client serves all calls. Buffer durations in milliseconds come from the
 * stored caching level, optionally overridden by experiment extras. Quality restriction comes from
 * a stored preference, and availability and usability checks combine configuration restrictions,
 * device model, preferences and experiment eligibility.
 */
package ru.cn.player;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import ru.cn.api.experiments.Experiments;
import ru.cn.domain.Preferences;
import ru.cn.utils.Utils;
import ru.cn.utils.customization.Config;
import ru.dorvolio.player.exoplayer.Configuration;

public class ExoPlayerUtils {
    /**
     * Built once in the static initializer, so every caller of defaultCallFactory gets the same
     * client instance and its timeouts.
     */
    private static final OkHttpClient httpClient;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connecting may take up to 15 s, while each write or read may wait up to 30 s.
        builder.connectTimeout(15000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(30000, TimeUnit.MILLISECONDS);
        builder.readTimeout(30000, TimeUnit.MILLISECONDS);
        httpClient = builder.build();
    }

    /**
     * Produces "label/version os deviceType device", with single spaces between the four
     * device-derived parts.
     */
    static String userAgent(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            String prefix = context.getString(packageInfo.applicationInfo.labelRes)
                    + '/' + packageInfo.versionName + ' ';
            String osString = Utils.getOSString();
            String deviceTypeString = Utils.getDeviceTypeString(context);
            String deviceString = Utils.getDeviceString();

            return prefix
                    + osString + ' '
                    + deviceTypeString + ' '
                    + deviceString;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Reached only when the package lookup throws, so callers still get a non-null user agent.
        return "Peers.TV ExoPlayer";
    }

    static OkHttpClient defaultCallFactory() {
        return httpClient;
    }

    /**
     * Experiment extras override the stored level only when the experiment is eligible and exactly
     * 12 extras exist; the level is then the index into the first six. A level outside 0 to 5
     * skips the override and falls to the switch, and a non-numeric extra makes parseInt throw
     * NumberFormatException.
     */
    static int initialBufferDuration(Context context) {
        int cachingLevel = Preferences.getInt(context, "caching_level");
        if (Experiments.eligibleForExperiment("caching_level")) {
            // First six extras are initial buffer durations, the last six are rebuffer durations
            List<String> extras = Experiments.extras("caching_level");
            if (extras.size() == 12) {
                if (cachingLevel == 0)
                    return Integer.parseInt(extras.get(0));
                else if (cachingLevel == 1)
                    return Integer.parseInt(extras.get(1));
                else if (cachingLevel == 2)
                    return Integer.parseInt(extras.get(2));
                else if (cachingLevel == 3)
                    return Integer.parseInt(extras.get(3));
                else if (cachingLevel == 4)
                    return Integer.parseInt(extras.get(4));
                else if (cachingLevel == 5)
                    return Integer.parseInt(extras.get(5));
            }
        }
        // Levels 0 and 1 share the smallest value, and any unknown level also gets 3000 ms.
        switch (cachingLevel) {
            case 0:
            case 1:
                return 3000; // ms

            case 2:
                return 5000; // ms

            case 3:
                return 10000; // ms

            case 4:
                return 20000; // ms

            case 5:
                return 30000; // ms

            default:
                return 3000; // ms
        }
    }

    /**
     * The configuration must allow the player, and a few specific device models from two
     * manufacturers are always excluded.
     */
    public static boolean isAvailable() {
        if (!Config.restrictions().allows("exoplayer"))
            return false;

        if ("Rombica".equals(Build.MANUFACTURER) && ("SBD_LX001".equals(Build.DEVICE) || "SBQ-UHD".equals(Build.DEVICE)))
            return false;

        // True unless the manufacturer matches and the device is one of the three listed models.
        return !"Eltex".equals(Build.MANUFACTURER)
                || (!"NV310WAC".equals(Build.DEVICE)
                && !"NV312W".equals(Build.DEVICE)
                && !"NV-310-Wac:revB".equals(Build.DEVICE));
    }

    /**
     * Availability is required first; a user who never set advanced_playback is blocked when
     * eligible for the block experiment, otherwise the stored boolean decides.
     */
    public static boolean isUsable(Context context) {
        if (!isAvailable())
            return false;

        if (!Preferences.hasKey(context, "advanced_playback")
                && Experiments.eligibleForExperiment("exoplayer_block"))
            return false;

        return Preferences.getBoolean(context, "advanced_playback");
    }

    /**
     * Level 0 restricts to low quality, 2 restricts to high, and 1 or any other value applies no
     * restriction.
     */
    static Configuration.Quality qualityRestriction(Context context) {
        switch (Preferences.getInt(context, "quality_level")) {
            case 0:
                return Configuration.Quality.RESTRICT_LOW;

            case 1:
                return Configuration.Quality.NO_RESTRICTION;

            case 2:
                return Configuration.Quality.RESTRICT_HIGH;

            default:
                return Configuration.Quality.NO_RESTRICTION;
        }
    }

    /**
     * Mirrors initialBufferDuration but reads extras 6 to 11; for example level 3 returns the
     * parsed extras.get(9).
     */
    static int rebufferDuration(Context context) {
        int cachingLevel = Preferences.getInt(context, "caching_level");
        if (Experiments.eligibleForExperiment("caching_level")) {
            List<String> extras = Experiments.extras("caching_level");
            if (extras.size() == 12) {
                if (cachingLevel == 0)
                    return Integer.parseInt(extras.get(6));
                else if (cachingLevel == 1)
                    return Integer.parseInt(extras.get(7));
                else if (cachingLevel == 2)
                    return Integer.parseInt(extras.get(8));
                else if (cachingLevel == 3)
                    return Integer.parseInt(extras.get(9));
                else if (cachingLevel == 4)
                    return Integer.parseInt(extras.get(10));
                else if (cachingLevel == 5)
                    return Integer.parseInt(extras.get(11));
            }
        }
        // Each default is larger than the initial buffer for the same level, e.g. level 2 gives
        // 10000 ms versus 5000 ms.
        switch (cachingLevel) {
            case 0:
            case 1:
                return 5000; // ms

            case 2:
                return 10000; // ms

            case 3:
                return 20000; // ms

            case 4:
                return 30000; // ms

            case 5:
                return 40000; // ms

            default:
                return 5000; // ms
        }
    }
}
