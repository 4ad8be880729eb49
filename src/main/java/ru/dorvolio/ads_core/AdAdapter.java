/*
 * Base for one ad network. load reports a request and then calls the subclass's onLoad. Subclasses
 * report their own events and errors through the protected helpers, which tag each one with this
 * adapter's adSystem, and they signal results to the Listener.
 */
package ru.dorvolio.ads_core;

import android.content.Context;

import java.util.List;
import java.util.Map;

import ru.dorvolio.moneyminer_api.data.replies.AdSystem;

/**
 * One ad network's ad for a place: loads, shows and reports through the reporter, tagged with its
 * network.
 */
public abstract class AdAdapter {
    protected Context context;
    protected Listener listener;
    public final AdSystem adSystem;
    private AdReporter reporter;

    public AdAdapter(Context context, AdSystem adSystem) {
        this.context = context;
        this.adSystem = adSystem;
    }

    protected abstract void onLoad();

    public void load() {
        // The request event goes out before onLoad, so it precedes any event the subclass reports
        // while loading.
        reportEvent(AdvEvent.ADV_EVENT_REQUEST, null);
        onLoad();
    }

    public abstract void show();

    public abstract void destroy();

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setReporter(AdReporter reporter) {
        this.reporter = reporter;
    }

    protected void reportEvent(AdvEvent event, Map<String, String> eventData) {
        // Without a reporter, events and errors are dropped silently.
        if (reporter != null) {
            reporter.reportEvent(event, adSystem, eventData);
        }
    }

    protected void reportError(AdReporter.Error type, String domain, int code, Map<String, String> errorData) {
        if (reporter != null) {
            reporter.reportError(type, adSystem, domain, code, errorData);
        }
    }

    /** Whether the network's predicate admits content with these meta tags. */
    public boolean eligble(List<Long> tags) {
        // A network with no predicate admits all content.
        return adSystem.predicate == null || adSystem.predicate.matches(tags);
    }

    public interface Factory {
        /**
         * May return null for a network it will not serve, as TagsAwareFactory does.
         */
        AdAdapter create(AdSystem adSystem);
    }

    public interface Listener {
        void onAdLoaded();

        void onAdStarted();

        void onAdEnded();

        void onAdPurchaseNoAds();

        void onError();
    }
}
