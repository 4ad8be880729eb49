/*
 * Fetches the experiments list from the appconfig service with a blocking call in initialize() and
 * keeps it as a static map from experiment name to its extras. The two lookups read that map. It
 * is replaced only after the whole reply has been read, so a failure part way through keeps the
 * old map, and before the first success every lookup answers as if the device were in no
 * experiment.
 */
package ru.cn.api.experiments;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import ru.cn.api.ServiceLocator;
import ru.cn.api.registry.replies.Service;

/**
 * The experiments this device takes part in, as the app config service lists them.
 */
public class Experiments {
    private static Map<String, List<String>> experiments = new HashMap<>();

    /**
     * Keeps the last known experiments when the service is missing or fails.
     */
    public static void initialize(Context context) {
        // The call blocks, so it runs off the main thread. Any exception, including one from a
        // reply with no experiments list, is printed and the previous map is kept.
        try {
            Service service = ServiceLocator.getRegistryService(Service.Type.appconfig, null);
            if (service == null) {
                return;
            }
            Request request = new Request.Builder().url(service.getLocation() + "experiments").build();
            try (Response response = ServiceLocator.httpClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    return;
                }
                Reply reply = new Gson().fromJson(response.body().string(), Reply.class);
                Map<String, List<String>> loaded = new HashMap<>();
                for (Experiment experiment : reply.experiments) {
                    // A duplicate name keeps the later entry's extras. Missing extras become an
                    // empty list, so extras() never returns null for a listed experiment.
                    loaded.put(experiment.name, experiment.extras != null ? experiment.extras : new ArrayList<>());
                }
                experiments = loaded;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Membership alone decides eligibility, whatever the extras hold.
     */
    public static boolean eligibleForExperiment(String name) {
        return experiments.containsKey(name);
    }

    /**
     * The experiment's parameters; empty when the device is not in it.
     */
    public static List<String> extras(String name) {
        // For a listed experiment this returns the stored list itself, not a copy. An unknown name
        // gets a new empty list.
        List<String> extras = experiments.get(name);
        return extras != null ? extras : new ArrayList<>();
    }

    private static class Reply {
        @SerializedName("experiments")
        List<Experiment> experiments;
    }

    private static class Experiment {
        @SerializedName("name")
        String name;

        @SerializedName("extras")
        List<String> extras;
    }
}
