/*
 * Holds the last app settings fetched from the app config service in static state shared by all
 * callers. Each getter goes through current(). Under the class lock, current() starts at most one
 * background load, when none is running and the last success is over an hour old, and then returns
 * the settings known so far. Before the first success it returns null. load() runs on its own
 * thread and, under the same lock, publishes its result and clears the loading flag.
 */
package ru.cn.api.appconfig;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import okhttp3.Request;
import okhttp3.Response;
import ru.cn.api.ServiceLocator;
import ru.cn.api.appconfig.replies.IviEmbedConfig;
import ru.cn.api.appconfig.replies.NoAdConfig;
import ru.cn.api.registry.replies.Service;

/**
 * The app settings served by the app config service. Screens read them on the main thread, so a
 * getter answers what is known and, the first time and an hour after each load, fetches them
 * anew in the background.
 */
public final class AppConfig {
    private static final long LIFETIME_MS = 3600000;

    private static Reply config;
    private static long loadedAt;
    private static boolean loading;

    public static NoAdConfig getNoAdConfig() {
        Reply reply = current();
        return reply != null ? reply.noAdConfig : null;
    }

    public static IviEmbedConfig getIviEmbedConfig() {
        Reply reply = current();
        return reply != null ? reply.iviEmbedConfig : null;
    }

    private static synchronized Reply current() {
        // loadedAt starts at 0, so the first read always starts a load, and the loading flag stops
        // later reads from starting a second thread meanwhile. Example: after a success at time t,
        // reads before t + 3600000 ms return the cached reply without loading.
        if (!loading && loadedAt + LIFETIME_MS < System.currentTimeMillis()) {
            loading = true;
            new Thread(AppConfig::load).start();
        }
        return config;
    }

    private static void load() {
        Reply loaded = null;
        try {
            // A missing appconfig service, a non-success HTTP status or an exception all leave
            // loaded null, which counts as a failure below.
            Service service = ServiceLocator.getRegistryService(Service.Type.appconfig, null);
            if (service != null) {
                // "config" is appended to the service location as is, so the location must end
                // with a separator.
                Request request = new Request.Builder().url(service.getLocation() + "config").build();
                try (Response response = ServiceLocator.httpClient().newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        loaded = new Gson().fromJson(response.body().string(), Reply.class);
                    }
                }
            }
        } catch (Exception e) {
            Log.w("AppConfig", "Failed to load app config", e);
        }

        synchronized (AppConfig.class) {
            // A failed load keeps the last known settings and is retried on the next read.
            if (loaded != null) {
                config = loaded;
                loadedAt = System.currentTimeMillis();
            }
            loading = false;
        }
    }

    private static class Reply {
        @SerializedName("no_ad")
        NoAdConfig noAdConfig;

        @SerializedName("ivi_embed")
        IviEmbedConfig iviEmbedConfig;
    }
}
