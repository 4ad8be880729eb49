/*
 * Sends VAST tracking pixels in response to player events. The constructor flattens a chain of
 * VAST documents. It collects wrappers from each document's first ad, takes the inline ad from the
 * last document, and picks one inline creative by index. Each public handler turns an event into
 * tracking-event, impression, extension or error URLs. Every URL then becomes a separate GET
 * PixelRequest sent through the executor, with optional logging. The tracker keeps no playback
 * state, so calling a handler again sends its pixels again.
 */
package ru.renritec.rutubeapi.network.vast

import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.executor.RtNetworkExecutor
import ru.renritec.rutubeapi.network.vast.model.VastCreative
import ru.renritec.rutubeapi.network.vast.model.VastExtension
import ru.renritec.rutubeapi.network.vast.model.VastRoot

class VastEventTracker(
        private val executor: RtNetworkExecutor,
        vasts: List<VastRoot>,
        private val logger: ((String) -> Unit)? = null,
        selectedCreativeIndex: Int
) {

    // Данные всех wrapper-ов в цепочке и inline
    private val wrappersExts: List<VastExtension>
    private val inlineExts: List<VastExtension>
    private val wrappersErrors: List<String>
    private val inlineErrors: List<String>
    private val wrappersCreatives: List<VastCreative>
    /**
     * Null when there is no inline ad or the index is outside its creative list, because getOrNull
     * does not throw.
     */
    private val inlineCreative: VastCreative?
    private val wrappersImpressions: List<String>
    private val inlineImpressions: List<String>


    init {
        // Only wrappers that have a wrappedUri are kept. A document whose first ad is inline adds
        // nothing here.
        val wrappers = vasts
                .mapNotNull {
                    it.ad?.firstOrNull()?.wrapper
                }
                .filter { it.wrappedUri != null }
            // The inline ad is read only from the first ad of the last document in the chain.
            val inLine = vasts.lastOrNull()?.ad?.firstOrNull()?.inLine
            inlineExts = inLine?.extensions.orEmpty()
            inlineErrors = inLine?.errors.orEmpty()
            inlineCreative = inLine?.creatives?.getOrNull(selectedCreativeIndex)
            inlineImpressions = inLine?.impressions.orEmpty()

            wrappersExts = wrappers.flatMap {
                it.extensions
            }

            wrappersErrors = wrappers.flatMap {
                it.errors
            }

            wrappersCreatives = wrappers.flatMap {
                it.creatives
            }

            wrappersImpressions = wrappers.flatMap {
                it.impressions
            }
    }

    /**
     * A null list is ignored. Null URLs inside the list are skipped later by loadPixel.
     */
    private fun loadPixels(error: List<String>?) {
        if (error != null) {
            error.forEach { url ->
                loadPixel(url)
            }
        }
    }

    private fun loadPixel(url: String?) {
        if (url == null) {
            return
        }
        // Pixels are always sent as GET with no body. "GET" does not match any lowercase case in
        // PixelRequest, so it resolves to GET through the default branch.
        val pixelRequest = PixelRequest(url, METHOD.GET.name, null)
        executor.execute(pixelRequest)
    }

    /**
     * Обрабатываем Extensions к события
     *
     * @param extensionType Типы extension
     */
    private fun callExtensionsPixel(extensionType: String) {
        // Inline extensions whose type matches are requested first, then the matching wrapper
        // extensions.
        inlineExts.forEach { extension ->
            if (extension.type == extensionType) {
                loadPixel(extension.content)
            }
        }

        wrappersExts.forEach { extension ->
            if (extension.type == extensionType) {
                loadPixel(extension.content)
            }
        }
    }

    /**
     * Слушатели событий плеера
     */

    fun onAdImpression() {
        // An impression also fires the creativeView tracking events before the impression URLs.
        // Inline impressions go before wrapper impressions.
        callEvents(VastEvents.creativeView)
        loadPixels(inlineImpressions)
        loadPixels(wrappersImpressions)
    }

    fun onAdFirstQuartile() = callEvents(VastEvents.firstQuartile)
    fun onAdMidpoint() = callEvents(VastEvents.midpoint)
    fun onAdThirdQuartile() = callEvents(VastEvents.thirdQuartile)
    fun adPaused() = callEvents(VastEvents.pause)
    fun adResumed() = callEvents(VastEvents.resume)
    fun onAdStarted() = callEvents(VastEvents.start)
    fun onAdComplete() = callEvents(VastEvents.complete)
    fun onFullscreen() = callEvents(VastEvents.fullscreen)
    fun onExitFullscreen() = callEvents(VastEvents.exitFullscreen)

    fun onAudioVolumeChanged(current: Int) {
        // A volume of zero sends mute. Any other value, including negative ones, sends unmute.
        // Every call sends the pixels again, even if the volume did not change.
        if (current == 0){
            callEvents(VastEvents.mute)
        }
        else
            callEvents(VastEvents.unmute)
    }

    /**
     * Обработчик кликов в player
     * @param callAddClickExtension - добавляем addClick события Vast
     */
    fun onClick(callAddClickExtension: Boolean) {
        if (callAddClickExtension) {
            callExtensionsPixel("addClick")
        }
        // Click tracking covers only the selected inline creative plus every wrapper creative.
        val clickThrough = inlineCreative?.clickTracking
        clickThrough?.forEach { url ->
            logger?.invoke("VIDEO_CLICKS $url")
            loadPixel(url)
        }

        wrappersCreatives.flatMap {
            it.clickTracking
        }.forEach { url ->
            logger?.invoke("WRAPPER VIDEO_CLICKS $url")
            loadPixel(url)
        }
    }

    /**
     * Обработчик ошибки загрузки Vast
     */
    fun onErrorLoading() {
        // Error URLs from the wrappers are requested first, then those from the inline ad. The
        // same combined list is logged after the requests are handed to the executor.
        loadPixels(wrappersErrors + inlineErrors)
        (wrappersErrors + inlineErrors).forEach { url ->
            logger?.invoke("ERROR $url")
        }
    }

    /**
     * Skipping sends the close tracking events, then the skipAd extensions.
     */
    fun onSkip() {
        callEvents(VastEvents.close)
        callExtensionsPixel("skipAd")
    }

    /**
     * Обрабатываем события Vast
     */
    private fun callEvents(event: VastEvents) {
        (wrappersCreatives + inlineCreative).forEach { creative ->
            creative?.trackingEvents?.filter { vastTrackingEvent ->
                vastTrackingEvent.type == event.name
            }?.forEach {
                // Runs for every wrapper creative, then the inline creative, which is skipped when
                // null. The tracking event type must equal the enum constant name exactly, with
                // matching case.
                logger?.invoke("TRACKING_EVENT '${event.name}' ${it.url}")
                loadPixel(it.url)
            }
        }
    }

    /**
     * The constant names are compared as strings to the VAST tracking event types, so their
     * spelling must match those types exactly.
     */
    private enum class VastEvents {
        creativeView,
        mute,
        unmute,
        pause,
        resume,
        rewind,
        start,
        firstQuartile,
        midpoint,
        thirdQuartile,
        complete,
        expand,
        collapse,
        fullscreen,
        exitFullscreen,
        acceptInvitation,
        close
    }
}
