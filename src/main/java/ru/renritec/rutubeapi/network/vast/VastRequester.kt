/*
 * Follows a chain of VAST responses, where each wrapper response points to the next URL, and
 * reports the whole chain once through VastReqListener. The private loadAd first asks
 * VastUrlPrehandler for a ready response. Otherwise it runs the request on RtNetworkExecutor with
 * the remaining timeout and sorts the result into five cases: wrapper limit, wrapper, error, other
 * VAST, or failed request. Failures go to onBranchLoadedWithoutSuccess, which shares the same
 * loadedVasts list and searches earlier wrappers for another ad to try. Reported ends go through
 * callFinish, which sends error pixels on failure and builds VastReqStats.
 */
package ru.renritec.rutubeapi.network.vast

import com.PinkiePie

import java.util.concurrent.TimeoutException

import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.executor.AbstractRequestListener
import ru.renritec.rutubeapi.network.executor.RtNetworkExecutor
import ru.renritec.rutubeapi.network.utils.addParametersToUrl
import ru.renritec.rutubeapi.network.vast.exception.UnknownVastException
import ru.renritec.rutubeapi.network.vast.exception.VastInvalidResponseCodeException
import ru.renritec.rutubeapi.network.vast.exception.VastNoAdException
import ru.renritec.rutubeapi.network.vast.exception.VastNoBannerException
import ru.renritec.rutubeapi.network.vast.exception.VastTimeoutException
import ru.renritec.rutubeapi.network.vast.exception.VastWrapperLimitExcceed

/**
 * Holds only the executor; the loaded chain, start time and remaining timeout travel as method
 * arguments, so the instance keeps no per-chain state.
 */
class VastRequester(val networkExecutor: RtNetworkExecutor) {

    interface VastReqListener {
        /**
         * Вызывается когда вся цепочка Vast ответов загружена
         *
         * @param responses список загруженных ответов
         * @param stats содержит данные о запросах
         */
        fun onVastLoaded(responses: List<VastResponse>, stats: VastReqStats)
    }

    /**
     * loadedVastsCount is the number of responses in the chain. wrapperCount is that number minus
     * one when the last response is a final VAST: a chain of three ending in a final VAST gives 3
     * and 2.
     */
    data class VastReqStats(
        val url: String,
        val exception: Exception?,
        val millisSinceReq: Long,
        val loadedVastsCount: Int,
        val wrapperCount: Int,
        val responseCode: Int
    )

    companion object {
        /**
         * Максимальное кол-во васт-ответов
         */
        private const val MAX_WRAPPER_COUNT = 5

        /**
         * Минимальное время на выполнение сетевого запроса. Если на запрос остается меньше этого времени, не производим запрос
         */
        private const val MIN_NETWORK_DELAY = 20

        /**
         * Default timeoutMillis of the public loadAd.
         */
        private const val DEFAULT_XML_TIMEOUT_MILLIS = 3500
    }

    /**
     * Used for every reported end of a chain; exception is null on success.
     */
    private fun callFinish(
        listener: VastReqListener?, loadedVasts: ArrayList<VastResponse>, request: VastRequest,
        exception: Exception?, millisSinceReq: Long, responseCode: Int
    ) {
        // Error URLs are taken only from the last response in the chain, and each one gets a GET
        // PixelRequest through the same executor.
        if (exception != null) {
            loadedVasts.lastOrNull()?.vast?.errors?.forEach { url ->
                networkExecutor.execute(PixelRequest(url, METHOD.GET.name, null))
            }
        }

        val endpoint = networkExecutor.endpoint
        val url = request.getUrl(endpoint)

        // Example: with two wrappers and a final VAST loaded, the size is 3 and this gives 2.
        val finalVastsCount = if (loadedVasts.lastOrNull()?.vast?.isFinalVast() == true) {
            loadedVasts.size - 1
        } else {
            loadedVasts.size
        }

        // The stats URL is the URL of the request passed in, plus the endpoint's extra GET
        // parameters.
        val requestUrl = url.addParametersToUrl(endpoint.getAdditionalGetParameters())
        requestUrl!!
        listener?.onVastLoaded(
            loadedVasts, VastReqStats(
                url = requestUrl, exception,
                millisSinceReq, loadedVasts.size, finalVastsCount,
                responseCode
            )
        )
    }

    /**
     * Загружает васт-ответ по [request] и обрабатывает полученный результат
     *
     * @param loadedVasts массив, в который добавляются ответы
     * @param requestStartTs таймштамп начала загрузки оригинального васта
     * @param timeoutLeft кол-во милисекунд, которые остались на васт-ответ
     */
    private fun loadAd(
        request: VastRequest, loadedVasts: ArrayList<VastResponse>,
        listener: VastReqListener?, requestStartTs: Long, timeoutLeft: Int
    ) {
        // Marks the start of this step so the time spent here can be subtracted from timeoutLeft;
        // requestStartTs marks the start of the whole chain.
        val startTs = System.currentTimeMillis()

        // A response supplied by VastUrlPrehandler is reported at once with code 200 and zero
        // elapsed time, without a network request.
        VastUrlPrehandler.getVastByRequestUrl(request)?.let { vast ->
            loadedVasts.add(vast)
            callFinish(listener, loadedVasts, request, exception = null, millisSinceReq = 0, responseCode = 200)
            return
        }

        networkExecutor.execute(request,
            object : AbstractRequestListener<VastResponse>() {
                override fun onAfterRequest(response: VastResponse?) {
                    // Example: 3000 ms left and 800 ms spent leaves 2200 ms for any further step.
                    val timeLeft = timeoutLeft - (System.currentTimeMillis() - startTs)
                    val millisSinceReq = System.currentTimeMillis() - requestStartTs
                    // -1 stands for no response at all.
                    val responseCode = response?.code ?: -1
                    if (response?.isSuccess == true && response.vast != null) {
                        val vast = response.vast
                        loadedVasts.add(response)
                        // Order matters: the wrapper limit is checked before a wrapper is
                        // followed, so a fifth non-final response stops the chain even if it holds
                        // a wrapper URL.
                        when {
                            (vast.isFinalVast().not() && loadedVasts.size >= MAX_WRAPPER_COUNT) -> {
                                onBranchLoadedWithoutSuccess(
                                    request,
                                    loadedVasts,
                                    listener,
                                    requestStartTs,
                                    timeLeft.toInt(),
                                    millisSinceReq,
                                    VastWrapperLimitExcceed(),
                                    responseCode
                                )
                                return
                            }
                            vast.containWrappers() -> {
                                // Only the first ad's wrapper URL is followed; later ads stay in
                                // the list for fallback in onBranchLoadedWithoutSuccess.
                                val requestUrl = vast.ad?.getOrNull(0)?.wrapper?.wrappedUri
                                if (requestUrl == null) {
                                    onBranchLoadedWithoutSuccess(
                                        request,
                                        loadedVasts,
                                        listener,
                                        requestStartTs,
                                        timeoutLeft = timeLeft.toInt(),
                                        millisSinceReq = millisSinceReq,
                                        exception = UnknownVastException(),
                                        responseCode = responseCode
                                    )
                                    return
                                }
                                VastRequest(requestUrl, request.groupId)
                                PinkiePie.DianePie()
                            }
                            // A successful response whose VAST is an error is handled like a
                            // failed request.
                            vast.isError() -> {
                                onBranchLoadedWithoutSuccess(
                                    request, loadedVasts, listener, requestStartTs,
                                    timeLeft.toInt(), millisSinceReq, UnknownVastException(), responseCode
                                )
                            }
                            else -> {
                                // Any other VAST ends the chain with no exception.
                                callFinish(listener, loadedVasts, request, null, millisSinceReq, responseCode)
                            }
                        }
                    } else {
                        // The first matching case wins: a TimeoutException becomes
                        // VastTimeoutException, any other carried exception passes as is, then a
                        // code outside 200..204, then the no-banner and no-ad flags.
                        val exception = when {
                            response?.exception is TimeoutException -> {
                                VastTimeoutException()
                            }
                            response?.exception != null -> {
                                response.exception!!
                            }
                            (response?.code != null) && (response.code!! < 200 || response.code!! > 204) -> {
                                VastInvalidResponseCodeException(response.code!!)
                            }
                            response?.noBanner == true -> {
                                VastNoBannerException()
                            }
                            response?.noAd == true -> {
                                VastNoAdException()
                            }
                            else -> {
                                UnknownVastException()
                            }
                        }
                        onBranchLoadedWithoutSuccess(
                            request, loadedVasts, listener, requestStartTs, timeLeft.toInt(),
                            millisSinceReq, exception, responseCode
                        )
                    }
                }
            }, timeoutLeft
        )
    }

    fun loadAd(
        request: VastRequest,
        listener: VastReqListener?,
        timeoutMillis: Int = DEFAULT_XML_TIMEOUT_MILLIS
    ) {
        ArrayList<VastResponse>()
        System.currentTimeMillis()
        PinkiePie.DianePie()
    }

    /**
     * Called when the current step failed, and either reports the failure or looks for another ad
     * in the chain.
     */
    fun onBranchLoadedWithoutSuccess(
        request: VastRequest,
        loadedVasts: ArrayList<VastResponse>,
        listener: VastReqListener?, requestStartTs: Long,
        timeoutLeft: Int,
        millisSinceReq: Long,
        exception: Exception?,
        responseCode: Int
    ) {

        // A timeout reports the chain loaded so far with the timeout and tries no fallback.
        if (exception is VastTimeoutException) {
            callFinish(listener, loadedVasts, request, exception, millisSinceReq, responseCode)
            return
        }

        // With under 20 ms left no further request is tried; the end is reported as a timeout,
        // which replaces the original exception.
        if (timeoutLeft < MIN_NETWORK_DELAY) {
            callFinish(listener, loadedVasts, request, VastTimeoutException(), millisSinceReq, responseCode)
            return
        }

        // Walks a copy from the newest response back. The copy holds the same VastResponse
        // objects, so removing an ad changes loadedVasts as well, while responses with fewer than
        // two ads are dropped only from the copy.
        val arr = ArrayList(loadedVasts)
        for (idx in arr.indices.reversed()) {
            arr.getOrNull(idx)?.let { wrapper ->
                if ((wrapper.vast?.ad?.size ?: 0) >= 2) {
                    wrapper.vast?.ad?.removeAt(0)
                    wrapper.vast?.ad?.getOrNull(0)?.wrapper?.wrappedUri?.let { url ->
                        VastRequest(url, request.groupId)
                        PinkiePie.DianePie()
                        return
                    }
                    // When the next ad has no wrapper URL, the search runs again on the same list,
                    // where that response now has one ad fewer, so repeated calls use up its ads
                    // one by one.
                    onBranchLoadedWithoutSuccess(
                        request, loadedVasts, listener, requestStartTs, timeoutLeft,
                        millisSinceReq, UnknownVastException(), responseCode
                    )
                    return
                } else {
                    arr.removeAt(idx)
                }
            }
        }
        // No response has an ad left to try, so the original exception is reported with the whole
        // loaded chain.
        callFinish(listener, loadedVasts, request, exception, millisSinceReq, responseCode)
    }


}
