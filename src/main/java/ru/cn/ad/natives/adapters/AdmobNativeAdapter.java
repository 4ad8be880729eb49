/*
 * Loads one Google native ad for a banner_id and exposes it to a presenter through a ViewBinder.
 * onLoad configures an AdLoader for both the app-install and content formats. Whichever ad arrives
 * is wrapped in InstallBinder or ContentBinder, stored in viewBinder, and announced through
 * listener.onAdLoaded. show hands that binder to getPresenter() and then reports the start, so an
 * ad must have been delivered first. The binders map numeric component codes to ad assets and
 * register the supplied views on the SDK ad view; destroy releases both the presenter and the
 * binder.
 */
package ru.cn.ad.natives.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.PinkiePie;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

import ru.cn.ad.DorvolioAds;
import ru.dorvolio.ads_core.AdAdapter;
import ru.dorvolio.ads_core.AdvEvent;
import ru.dorvolio.ads_core.NativeAdAdapter;
import ru.dorvolio.moneyminer_api.data.replies.AdSystem;

public class AdmobNativeAdapter extends NativeAdAdapter {
    private final String bannerId;
    private AdmobBinder viewBinder;

    public AdmobNativeAdapter(Context context, AdSystem system) {
        super(context, system);
        this.bannerId = system.getParamOrThrow("banner_id");
    }

    @Override
    protected void onLoad() {
        AdLoader.Builder builder = new AdLoader.Builder(context, bannerId);
        builder.forAppInstallAd(ad -> {
            Log.i("AdmobNativeAdapter", "install ad");
            // A later delivery replaces viewBinder without destroying the previous binder, so only
            // the most recent ad is shown or released.
            viewBinder = new InstallBinder(context, ad);
            if(listener != null) listener.onAdLoaded();
        });
        builder.forContentAd(ad -> {
            Log.i("AdmobNativeAdapter", "content ad");
            viewBinder = new ContentBinder(context, ad);
            if(listener != null) listener.onAdLoaded();
        });
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.i("AdmobNativeAdapter", "closed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("AdmobNativeAdapter", "failed");
                // Every failure code reaches onError; unlike the interstitial adapter, nothing is
                // passed to reportError here.
                if(listener != null) listener.onError();
            }

            // Leaving the app is treated both as a click and as the end of the ad.
            @Override
            public void onAdLeftApplication() {
                Log.i("AdmobNativeAdapter", "app left");
                reportEvent(AdvEvent.ADV_EVENT_CLICK, null);
                if(listener != null) listener.onAdEnded();
            }

            @Override
            public void onAdLoaded() {
                Log.i("AdmobNativeAdapter", "loaded");
            }

            @Override
            public void onAdOpened() {
                Log.i("AdmobNativeAdapter", "opened");
            }
        });

        NativeAdOptions.Builder options = new NativeAdOptions.Builder();
        options.setAdChoicesPlacement(2);
        builder.withNativeAdOptions(options.build());
        builder.build();

        AdRequest.Builder request = new AdRequest.Builder();
        String deviceId = DorvolioAds.getDeviceId(context);
        if(deviceId != null) {
            String deviceId1 = DorvolioAds.getDeviceId(context);
            request.addTestDevice(deviceId1);
        }
        request.build();

        PinkiePie.DianePie();
    }

    @Override
    public void destroy() {
        // The presenter is released before the binder whose views it may still be displaying; each
        // step is skipped when nothing was created.
        Presenter presenter = getPresenter();
        if(presenter != null) presenter.destroy();
        if(viewBinder != null) viewBinder.destroy();
    }

    @Override
    public void show() {
        // The presenter receives the loaded binder and a callback that forwards the end of the ad;
        // onAdStarted and the start event follow only after this call returns.
        getPresenter().show(viewBinder, () -> {
            listener.onAdEnded();
        });

        AdAdapter.Listener listener = this.listener;
        if(listener != null) {
            listener.onAdStarted();
        }
        reportEvent(AdvEvent.ADV_EVENT_START, null);
    }

    /**
     * Binds an app-install ad: each bind call registers the given view with the SDK's install ad
     * view under its asset role and fills it from the ad. It returns false when the role is
     * unsupported or the asset is absent, so the caller can leave that view out.
     */
    private static final class InstallBinder extends AdmobBinder {
        private final NativeAppInstallAd installAd;
        private NativeAppInstallAdView adView;

        InstallBinder(Context context, NativeAppInstallAd ad) {
            this.installAd = ad;
            adView = new NativeAppInstallAdView(context);
            adView.setNativeAd(ad);
        }

        /**
         * Type code 2 identifies install ads to the caller, and ContentBinder returns 1.
         */
        @Override
        public int getAdType() {
            return 2;
        }

        @Override
        public boolean bind(TextView textView, int componentType) {
            switch (componentType) {
                case 1: // headline
                    adView.setHeadlineView(textView);
                    textView.setText(installAd.getHeadline());
                    return true;
                case 2: // body
                    // Install ads may lack a body, and in that case the text view is neither
                    // registered nor filled.
                    if(installAd.getBody() == null) return false;
                    adView.setBodyView(textView);
                    textView.setText(installAd.getBody());
                    return true;
                case 4: // call to action
                    adView.setCallToActionView(textView);
                    textView.setText(installAd.getCallToAction());
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean bind(ImageView imageView, int componentType) {
            switch (componentType) {
                case 3: // icon
                    adView.setIconView(imageView);
                    imageView.setImageDrawable(installAd.getIcon().getDrawable());
                    return true;
                // With an empty image list this case falls through into default and returns false.
                case 5: // media
                    if(installAd.getImages().size() > 0) {
                        adView.setImageView(imageView);
                        imageView.setImageDrawable(installAd.getImages().get(0).getDrawable());
                        return true;
                    }
                default:
                    return false;
            }
        }

        @Override
        public boolean bind(Button button, int componentType) {
            switch (componentType) {
                case 4: // call to action
                    adView.setCallToActionView(button);
                    button.setText(installAd.getCallToAction());
                    return true;
                default:
                    return false;
            }
        }

        /**
         * templateView and clickables are not used; the caller always receives the SDK ad view on
         * which the bind calls registered the assets.
         */
        @Override
        public View registerTemplate(View templateView, final List<View> clickables) {
            return adView;
        }

        /**
         * Releases the ad, detaches any children of the ad view, then destroys the view, after
         * which the binder must not be bound again.
         */
        @SuppressLint("RestrictedApi")
        @Override
        public void destroy() {
            this.installAd.destroy();
            adView.removeAllViews();
            adView.destroy();
        }
    }

    /**
     * Same protocol as InstallBinder, but for content ads, which add an advertiser field and use a
     * logo instead of an icon.
     */
    private static final class ContentBinder extends AdmobBinder {
        private final NativeContentAd contentAd;
        private NativeContentAdView adView;

        ContentBinder(Context context, NativeContentAd ad) {
            this.contentAd = ad;
            adView = new NativeContentAdView(context);
            adView.setNativeAd(ad);
        }

        @Override
        public int getAdType() {
            return 1;
        }

        @Override
        public boolean bind(TextView textView, int componentType) {
            switch (componentType) {
                case 1: { // headline
                    adView.setHeadlineView(textView);
                    textView.setText(contentAd.getHeadline());
                    return true;
                }
                // The advertiser text is filled but never registered on the ad view; a null or
                // empty advertiser returns false.
                case 14: { // advertiser
                    if(TextUtils.isEmpty(contentAd.getAdvertiser())) return false;
                    textView.setText(contentAd.getAdvertiser());
                    return true;
                }
                case 2: { // body
                    if(contentAd.getBody() == null) return false;
                    adView.setBodyView(textView);
                    textView.setText(contentAd.getBody());
                    return true;
                }
                case 4: { // call to action
                    adView.setCallToActionView(textView);
                    textView.setText(contentAd.getCallToAction());
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean bind(ImageView imageView, int componentType) {
            switch (componentType) {
                // A missing logo returns false before any view is registered, so a template can
                // drop the logo slot.
                case 3: { // logo
                    if(contentAd.getLogo() == null) return false;
                    adView.setLogoView(imageView);
                    imageView.setImageDrawable(contentAd.getLogo().getDrawable());
                    return true;
                }
                case 5: { // media
                    // Only the first image is used, and an empty list returns false instead of
                    // throwing.
                    if(contentAd.getImages().size() == 0) return false;
                    adView.setImageView(imageView);
                    imageView.setImageDrawable(contentAd.getImages().get(0).getDrawable());
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean bind(Button button, int componentType) {
            // Code 4 (call to action) is the only button role; any other code leaves the button
            // untouched.
            if (componentType == 4) {
                adView.setCallToActionView(button);
                button.setText(contentAd.getCallToAction());
                return true;
            }
            return false;
        }

        @Override
        public View registerTemplate(View templateView, final List<View> clickables) {
            return adView;
        }

        @SuppressLint("RestrictedApi")
        @Override
        public void destroy() {
            this.contentAd.destroy();
            adView.removeAllViews();
            adView.destroy();
        }
    }

    /**
     * Adds destroy to ViewBinder, so the adapter can release whichever binder kind was loaded
     * without knowing its type.
     */
    private static abstract class AdmobBinder implements ViewBinder {
        public abstract void destroy();
    }
}
