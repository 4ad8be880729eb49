// Stand-in for myTarget's InstreamAd (com.my.target:mytarget-sdk): no ad server answers, so a
// started pre-roll has no banner to play and completes at once.
package com.my.target.instreamads;

import android.content.Context;

public final class InstreamAd {
    private final int slotId;
    private InstreamAdListener listener;
    private InstreamAdPlayer player;

    public InstreamAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(InstreamAdListener listener) {
        this.listener = listener;
    }

    public void setPlayer(InstreamAdPlayer player) {
        this.player = player;
    }

    public void startPreroll() {
        if (listener != null) {
            listener.onComplete("preroll", this);
        }
    }

    /**
     * Does nothing here; the real one opens the playing banner's click target.
     */
    public void handleClick() {
    }

    public void skip() {
        if (player != null) {
            player.stopAdVideo();
        }
        if (listener != null) {
            listener.onComplete("preroll", this);
        }
    }

    public void destroy() {
        if (player != null) {
            player.destroy();
            player = null;
        }
        listener = null;
    }

    public static final class InstreamAdBanner {
        public boolean allowClose;
        public float allowCloseDelay;
    }

    public interface InstreamAdListener {
        void onLoad(InstreamAd ad);

        void onNoAd(String reason, InstreamAd ad);

        void onError(String reason, InstreamAd ad);

        void onBannerStart(InstreamAd ad, InstreamAdBanner banner);

        void onBannerComplete(InstreamAd ad, InstreamAdBanner banner);

        void onBannerTimeLeftChange(float timeLeft, float duration, InstreamAd ad);

        void onComplete(String section, InstreamAd ad);
    }
}
