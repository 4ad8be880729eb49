/*
 * Shows a native preroll ad centred in a container with a countdown label and closes it when the
 * countdown ends. The presenter is its own Handler.Callback. updateAttributionView writes the
 * remaining seconds and queues message 1 for one second later. handleMessage decrements the
 * counter and either repeats that step or runs closeCallback, and the chain stops only when it
 * closes or destroy removes message 1. show must run before the first tick, because it stores the
 * closeCallback that the last tick calls. The constructor also sets up a remove-ads button from
 * app config and forwards its clicks to an optional PurchaseListener.
 */
package ru.cn.ad.natives.presenters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;

import ru.cn.api.appconfig.AppConfig;
import ru.cn.api.appconfig.replies.NoAdConfig;
import ru.cn.utils.Utils;
import ru.dorvolio.ads_core.NativeAdAdapter;
import ru.onlain.tv.mobile.moe.R;

public class NativePrerollPresenter implements NativeAdAdapter.Presenter, Handler.Callback {

    private final View templateView;
    private final ViewGroup containerView;

    private Handler handler;
    private View adView;
    private String attributionFormat;
    private TextView attributionView;
    private Button adRemoveButton;
    private Runnable closeCallback;
    /**
     * On tablets the height becomes WRAP_CONTENT, so the ad is not stretched over the whole
     * container.
     */
    private int heightMeasureSpec = ViewGroup.LayoutParams.MATCH_PARENT;

    /**
     * This holds the countdown in seconds. show resets it to 8 each time.
     */
    private int timeRemains = 8;

    public NativePrerollPresenter(Context context, ViewGroup containerView, PurchaseListener purchaseListener) {
        templateView = LayoutInflater.from(context).inflate(R.layout.layout_7f0c005b, null);
        this.containerView = containerView;
        handler = new Handler(this);

        attributionFormat = context.getString(R.string.string_7f0f002e);
        attributionView = templateView.findViewById(R.id.id_7f090020);

        adRemoveButton = templateView.findViewById(R.id.id_7f090025);

        // If there is no config, the button keeps the visibility and text from its layout.
        // Otherwise it is shown only when the config is enabled, and its caption is the Russian
        // one when the default locale language is "ru" and the English one for any other language.
        NoAdConfig noAdConfig = AppConfig.getNoAdConfig();
        if (noAdConfig != null) {
            adRemoveButton.setVisibility(noAdConfig.enabled ? View.VISIBLE : View.GONE);
            if (Locale.getDefault().getLanguage().compareTo("ru") == 0) {
                adRemoveButton.setText(noAdConfig.button_caption_ru);
            } else {
                adRemoveButton.setText(noAdConfig.button_caption_en);
            }
        }
        // An alpha of 128 out of 255 makes the button background about half transparent.
        adRemoveButton.getBackground().setAlpha(128);
        adRemoveButton.setOnClickListener(v -> {
            if (purchaseListener != null) {
                purchaseListener.onPurchaseNoAds();
            }
        });

        if (Utils.isTablet(context)) {
            heightMeasureSpec = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    @Override
    public void destroy() {
        handler.removeMessages(1);
        containerView.removeView(adView);
    }

    @Override
    public boolean handleMessage(Message message) {
        // The method returns false for any other message code, so the Handler can handle it in its
        // own way.
        if (message.what != 1) {
            return false;
        }

        // Trace: show displays 8, the tick at 1 s displays 7, and so on to 1 at 7 s. The tick at 8
        // s brings the counter to 0 and closes the ad without queuing another message.
        timeRemains--;

        if (timeRemains > 0) {
            updateAttributionView();
        } else {
            closeCallback.run();
        }

        return true;
    }

    @Override
    public View presentingView() {
        return adView;
    }

    @Override
    public void show(NativeAdAdapter.ViewBinder binder, Runnable closeCallback) {
        TextView title = templateView.findViewById(R.id.id_7f09028b);
        binder.bind(title, 1);

        TextView body = templateView.findViewById(R.id.id_7f09027c);
        binder.bind(body, 2);

        ImageView icon = templateView.findViewById(R.id.id_7f090117);
        icon.setImageDrawable(null);
        // Unlike the contextual presenter, these bindings ignore the bound result, so unfilled
        // fields stay visible.
        binder.bind(icon, 5);

        Button action = templateView.findViewById(R.id.id_7f09005d);
        binder.bind(action, 4);

        ImageView image = templateView.findViewById(R.id.id_7f090145);
        // For ad type 2 the large image is cleared, bound with type code 3 and shown. Otherwise it
        // is hidden whenever the action view was found.
        if (binder.getAdType() == 2) {
            image.setImageDrawable(null);
            binder.bind(image, 3);
            image.setVisibility(View.VISIBLE);

        } else if (action != null) {
            image.setVisibility(View.GONE);
        }

        this.closeCallback = closeCallback;
        timeRemains = 8;
        // This shows the starting value at once and queues the first tick. A second show before
        // destroy would start a second chain of ticks.
        updateAttributionView();
        // Only the action button is registered as clickable.
        adView = binder.registerTemplate(templateView, Arrays.asList(action));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightMeasureSpec);
        layoutParams.gravity = Gravity.CENTER;
        containerView.addView(adView, layoutParams);
    }


    private void updateAttributionView() {
        // attributionFormat comes from a string resource and takes the remaining seconds as its
        // only argument.
        String text = String.format(attributionFormat, timeRemains);
        attributionView.setText(text);
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * This is called when the remove-ads button is tapped. With a null listener the taps do
     * nothing.
     */
    public interface PurchaseListener {
        void onPurchaseNoAds();
    }
}
