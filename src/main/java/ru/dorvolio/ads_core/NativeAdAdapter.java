/*
 * Adds a presenter slot to the base adapter. Whoever holds the presenter calls show with a
 * ViewBinder and a close callback, and the presenter fills its template through that binder.
 */
package ru.dorvolio.ads_core;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.dorvolio.moneyminer_api.data.replies.AdSystem;

/**
 * An ad whose parts (title, body, images, action) the app lays out itself: a presenter shows the
 * view binder's parts in its own template.
 */
public abstract class NativeAdAdapter extends AdAdapter {
    private Presenter presenter;

    public NativeAdAdapter(Context context, AdSystem adSystem) {
        super(context, adSystem);
    }

    /**
     * Null until setPresenter is called.
     */
    public Presenter getPresenter() {
        return presenter;
    }

    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    public interface Presenter {
        void destroy();

        View presentingView();

        void show(ViewBinder binder, Runnable closeCallback);
    }

    /**
     * Binds the ad's part with the component code (1 headline, 2 body, 3 icon or logo, 4 call to
     * action, 5 image, 7 source, 14 advertiser) to a view; false when the ad has no such part.
     */
    public interface ViewBinder {
        /**
         * Each bind overload returns false for a missing part, so the presenter knows which
         * template views stay unfilled.
         */
        boolean bind(TextView view, int component);

        boolean bind(ImageView view, int component);

        boolean bind(Button view, int component);

        /** 1 content, 2 app install. */
        int getAdType();

        View registerTemplate(View template, List<View> clickables);
    }
}
