/*
 * Wraps an instream ad slot as a VideoAdAdapter. onLoad builds the InstreamAd for the configured
 * slot and registers this object as its listener, and the SDK callbacks are passed on to the
 * inherited listener as loaded, started, ended, error or purchase-no-ads. show lazily builds a
 * MyTargetVideoPresenter, which reports progress through this object as its Tracker and reports
 * click or skip back through PresenterListener. The completion, error and presenter onComplete
 * paths all call destroy, which releases the InstreamAd and then the presenter, before they notify
 * onAdEnded.
 */
package ru.cn.ad.video.mytarget;

import android.content.Context;
import android.util.Log;

import com.PinkiePie;
import com.my.target.instreamads.InstreamAd;

import ru.cn.ad.video.RenderingSettings;
import ru.cn.ad.video.VideoAdAdapter;
import ru.dorvolio.ads_core.AdReporter;
import ru.dorvolio.ads_core.AdvEvent;
import ru.dorvolio.moneyminer_api.data.replies.AdSystem;

public class MyTargetVideoAdapter extends VideoAdAdapter implements InstreamAd.InstreamAdListener, MyTargetVideoPresenter.PresenterListener, Tracker {
    private final int slotId;
    private InstreamAd instreamAd;
    private MyTargetVideoPresenter presenter;

    public MyTargetVideoAdapter(Context context, AdSystem adSystem) {
        super(context, adSystem);

        // Integer.parseInt throws NumberFormatException when slot_id is not numeric, so the
        // adapter cannot be constructed with such a value.
        String slotIdStr = adSystem.getParamOrThrow("slot_id");
        slotId = Integer.parseInt(slotIdStr);
    }

    private void trackError(int errorCode) {
        Log.i("MyTargetVideo", "Track error " + errorCode);
        reportError(AdReporter.Error.PLAYBACK, "MyTargetError", errorCode, null);
    }

    @Override
    public void destroy() {
        if (instreamAd != null) {
            instreamAd.destroy();
            instreamAd = null;
        }
        stop();
    }

    @Override
    public void onBannerComplete(InstreamAd instreamAd, InstreamAd.InstreamAdBanner instreamAdBanner) {
        trackEvent(AdvEvent.ADV_EVENT_COMPLETE);
        destroy();
        if (listener != null) listener.onAdEnded();
    }

    @Override
    public void onBannerStart(InstreamAd instreamAd, InstreamAd.InstreamAdBanner instreamAdBanner) {
        // Relies on show() having already created the presenter, because the banner's close
        // settings and the overlay are set up there.
        presenter.setBanner(instreamAdBanner);
        if (listener != null) listener.onAdStarted();
    }

    @Override
    public void onBannerTimeLeftChange(float v, float v1, InstreamAd instreamAd) {
    }

    @Override
    public void onComplete() {
        destroy();
        if (listener != null) listener.onAdEnded();
    }

    @Override
    public void onComplete(String s, InstreamAd instreamAd) {
    }

    @Override
    public void onError(String s, InstreamAd instreamAd) {
        // A message that is not a number falls back to code 0. For example, "timeout" is reported
        // as error 0, while "404" is reported as 404.
        int errorCode = 0;
        try {
            errorCode = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        trackError(errorCode);
        destroy();
        if (listener != null) listener.onAdEnded();
    }

    @Override
    protected void onLoad() {
        instreamAd = new InstreamAd(slotId, context);
        instreamAd.setListener(this);
        PinkiePie.DianePie();
    }

    @Override
    public void onLoad(InstreamAd instreamAd) {
        if (listener != null) listener.onAdLoaded();
    }

    @Override
    public void onNoAd(String s, InstreamAd instreamAd) {
        if (listener != null) listener.onError();
    }

    @Override
    public void onPurchaseNoAds() {
        if (listener != null) listener.onAdPurchaseNoAds();
    }

    @Override
    public void show() {
        // The presenter is built once and reused, so each later show() only calls play() again on
        // the same presenter and InstreamAd.
        if (presenter == null) {
            RenderingSettings settings = getRenderingSettings();
            presenter = new MyTargetVideoPresenter(settings, instreamAd, this);
            presenter.setListener(this);
        }
        presenter.play();
    }

    public void stop() {
        if (presenter != null) {
            // Detaching the listener first means that later click or skip callbacks from the
            // presenter no longer reach this adapter.
            presenter.setListener(null);
            presenter.destroy();
            presenter = null;
        }
    }

    @Override
    public void trackEvent(AdvEvent event) {
        Log.i("MyTargetVideo", "Track event " + event);
        reportEvent(event, null);
    }
}
