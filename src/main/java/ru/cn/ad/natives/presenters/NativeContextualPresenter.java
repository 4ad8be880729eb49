/*
 * Shows a native ad as a template view docked at the bottom of a container, filling each field
 * through the ads-core binder and hiding fields the binder cannot fill. show() binds the fields,
 * picks the clickable views, registers the template with the binder and adds the returned view to
 * the container, then posts closeCallback to run after 60 seconds. destroy() removes that pending
 * post and takes the view out of the container. The template is inflated once and reused on every
 * show.
 */
package ru.cn.ad.natives.presenters;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import ru.dorvolio.ads_core.NativeAdAdapter;
import ru.onlain.tv.mobile.moe.R;

public class NativeContextualPresenter implements NativeAdAdapter.Presenter {

    private final View templateView;
    private final ViewGroup containerView;

    private View adView;
    /**
     * The no-argument Handler uses the looper of the thread that constructs the presenter, so the
     * timed close runs on that thread.
     */
    private Handler handler;

    public NativeContextualPresenter(Context context, ViewGroup containerView) {
        this.containerView = containerView;
        this.handler = new Handler();

        // The template is inflated with no parent and reaches the screen only through the view
        // that registerTemplate returns.
        templateView = LayoutInflater.from(context).inflate(R.layout.layout_7f0c00c0, null);
    }

    /**
     * A slot the binder reports as not bound is set to GONE, so an empty field leaves no gap in
     * the layout.
     */
    private void bindView(NativeAdAdapter.ViewBinder binder, ImageView view, int viewType) {
        boolean bound = binder.bind(view, viewType);
        view.setVisibility(bound ? View.VISIBLE : View.GONE);
    }

    private void bindView(NativeAdAdapter.ViewBinder binder, TextView view, int viewType) {
        boolean bound = binder.bind(view, viewType);
        view.setVisibility(bound ? View.VISIBLE : View.GONE);
    }

    @Override
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        containerView.removeView(adView);
    }

    @Override
    public View presentingView() {
        return adView;
    }

    @Override
    public void show(NativeAdAdapter.ViewBinder binder, Runnable closeCallback) {
        ImageView imageView = templateView.findViewById(R.id.id_7f090145);
        // The drawable is cleared first because the template is reused, so an image from an
        // earlier ad cannot remain when binding fails.
        imageView.setImageDrawable(null);
        bindView(binder, imageView, 3);

        TextView title = templateView.findViewById(R.id.id_7f09028b);
        bindView(binder, title, 1);

        TextView body = templateView.findViewById(R.id.id_7f09004a);
        bindView(binder, body, 2);

        TextView adSource = templateView.findViewById(R.id.id_7f09003c);
        boolean bound = binder.bind(adSource, 7);
        if (!bound) {
            // Unlike the other fields, the ad source label is never hidden and falls back to a
            // fixed string resource.
            adSource.setText(R.string.string_7f0f0037);
        }

        View adSourceContainer = templateView.findViewById(R.id.id_7f09002e);

        TextView rating = templateView.findViewById(R.id.id_7f09002d);
        bound = binder.bind(rating, 14);
        rating.setVisibility(bound ? View.VISIBLE : View.GONE);
        // The container's visibility follows the rating binding, not the ad source binding.
        adSourceContainer.setVisibility(bound ? View.VISIBLE : View.GONE);

        Button actionButton = templateView.findViewById(R.id.id_7f0900a6);
        List<View> clickableViews;
        // For ad type 2 only the action button is clickable; for every other type the image, title
        // and body are clickable and the button is hidden.
        if (binder.getAdType() == 2) {
            actionButton.setVisibility(View.VISIBLE);
            bound = binder.bind(actionButton, 4);
            clickableViews = Arrays.asList(actionButton);

        } else {
            actionButton.setVisibility(View.GONE);
            clickableViews = Arrays.asList(imageView, title, body);
        }

        ImageView closeButton = templateView.findViewById(R.id.id_7f090087);
        closeButton.setOnClickListener(view -> closeCallback.run());

        // presentingView returns this registered view, so it is null until show has run.
        adView = binder.registerTemplate(templateView, clickableViews);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        containerView.addView(adView, layoutParams);

        // The ad closes itself 60000 ms after show unless destroy runs first; the close button
        // runs the same callback at once.
        handler.postDelayed(closeCallback, 60000);
    }
}
