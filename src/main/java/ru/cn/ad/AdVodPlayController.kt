/*
 * Runs a video pre-roll ad before VOD playback and reports its progress through one Listener. The
 * constructor adds the ad player to the container. startPreroll checks and consumes the VOD
 * pre-roll opportunity, logs it, then builds a PreRollBanner with a native presenter and loads it.
 * When loading ends with ads, playPreroll gives the banner the player and container through
 * RenderingSettings and shows it. With no ads or no opportunity, the listener just gets
 * onAdBreakEnded, and stop detaches the listener and destroys the banner.
 */
package ru.cn.ad

import android.content.Context
import android.view.ViewGroup

import ru.cn.ad.natives.presenters.NativePrerollPresenter
import ru.cn.ad.video.RenderingSettings
import ru.cn.domain.ads.AdPlaces
import ru.cn.domain.statistics.dorvolio.DorvolioTracker
import ru.cn.player.SimplePlayer
import ru.cn.utils.Utils
import ru.dorvolio.ads_core.AdvEvent

class AdVodPlayController (private val adsPlayer: SimplePlayer, private val adsContainer: ViewGroup, private val context: Context) {
    /**
     * Callbacks for the host of playback: onAdBreak comes before the ad is shown, and
     * onAdBreakEnded comes both when nothing loads and when an ad completes.
     */
    interface Listener {
        fun onAdBreak()
        fun onAdBreakEnded()
        fun onPurchaseNoAds()
        fun onAdStarted()
    }

    private var prerollVideo: PreRollBanner? = null

    init {
        // The player is attached once, so the same view serves every pre-roll this controller
        // shows.
        adsContainer.addView(adsPlayer)
    }

    fun startPreroll() {
        val placeId = AdPlaces.getVodPrerollPlaceId()
        if (DorvolioAds.hasOpportunity(placeId)) {
            DorvolioAds.consumeOpportunity(placeId)

            DorvolioTracker.advEvent(AdvEvent.ADV_EVENT_OPPORTUNITY, placeId, null, null)

            val factory = PreRollFactory(context, Utils.isTV())
            prerollVideo = PreRollBanner(placeId, factory, listOf())
            // A no-ads purchase tap from the native presenter and one from the banner both end in
            // listener.onPurchaseNoAds.
            prerollVideo?.setNativePresenter(NativePrerollPresenter(context, adsContainer, object : NativePrerollPresenter.PurchaseListener {
                override fun onPurchaseNoAds() {
                    listener?.onPurchaseNoAds()
                }
            }))

            prerollVideo?.setListener(object : PreRollBanner.Listener {
                // hasAds true sends onAdBreak and then plays the ad; false ends the break at once.
                override fun adLoadingFinished(hasAds: Boolean) {
                    if (hasAds) {
                        listener?.onAdBreak()
                        playPreroll()
                    } else {
                        listener?.onAdBreakEnded()
                    }

                }

                override fun adCompleted() {
                    DorvolioAds.consumeOpportunity(placeId)
                    listener?.onAdBreakEnded()
                }

                override fun adPurchaseNoAds() {
                    listener?.onPurchaseNoAds()
                }

                override fun adStarted() {
                    listener?.onAdStarted()
                }
            })

            prerollVideo?.load()
        } else {
            listener?.onAdBreakEnded()
        }
    }

    /**
     * The callbacks read this field only when they fire, so a listener set after startPreroll
     * still gets them; while it is null, events are dropped.
     */
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    private fun playPreroll() {
        // Reached only from adLoadingFinished(true); if the banner is not ready, the
        // IllegalArgumentException is thrown inside that callback.
        if (prerollVideo?.isReady == true) {

            DorvolioAds.consumeOpportunity(prerollVideo?.placeId)
            val settings = RenderingSettings()
            settings.player = adsPlayer
            settings.container = adsContainer
            prerollVideo?.setRenderingSettings(settings)
            prerollVideo?.show()
        } else {
            throw IllegalArgumentException("Pre-roll ad is not ready")
        }
    }

    fun stop() {

        // The listener is cleared before destroy, so a banner callback fired afterwards has no
        // listener to forward to.
        if (prerollVideo != null) {
            prerollVideo!!.setListener(null)
            prerollVideo!!.destroy()
        }

    }
}
