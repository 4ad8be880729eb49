/*
 * RtNetworkExecutor runs HTTP requests through a shared OkHttp client. Each request is executed
 * blocking on an RxJava io thread, and its result is delivered on the Android main thread through
 * request listeners. The request is registered in executingRequests before it is sent, and that
 * membership is what marks it as live; cancelling removes it, and handleResponse then drops any
 * late result. handleResponse either repeats a failed request according to its RetryType, or parks
 * it in tryLaterRequests when no body came back. Parked requests are replayed when a connectivity
 * broadcast reports CONNECTED, or when any later response arrives with a body.
 */
package ru.renritec.rutubeapi.network.executor

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Handler
import android.os.Looper
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Call
import okhttp3.CookieJar
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.endpoint.Endpoint
import ru.renritec.rutubeapi.network.executor.exception.RequestCancelledException
import ru.renritec.rutubeapi.network.executor.exception.RtUnknownNetworkException
import ru.renritec.rutubeapi.network.request.base.BaseRequest
import ru.renritec.rutubeapi.network.request.base.BaseResponse
import ru.renritec.rutubeapi.network.request.base.RtRequestAuthMode
import ru.renritec.rutubeapi.network.utils.Functions
import ru.renritec.rutubeapi.network.utils.JSONFormatter
import ru.renritec.rutubeapi.network.utils.addParametersToUrl

/**
 * Выполняет сетевые запросы.
 * Запросы, не выполненные из-за отсутствия сети, повторяет при её появлении
 */
open class RtNetworkExecutor constructor(
    protected val context: Context,
    val endpoint: Endpoint,
    val debugLogEnabled: Boolean,
    var authDelegate: RtAuthDelegate?,
    private val overrideUserAgent: String? = null
) {

    protected val tag = "NETWORK"

    /**
     * Presence in this list means the request is still live; isCancelled and cancelRequest both
     * rely on this, and entries are matched by == on the request.
     */
    private val executingRequests = Collections.synchronizedList(mutableListOf<RequestInfo>())

    /**
     * Holds requests that failed without a response body and allow try-later;
     * tryAgainLaterRequests drains it, and listeners are told when its size changes.
     */
    private val tryLaterRequests = Collections.synchronizedList(mutableListOf<RequestInfo>())

    private val listeners = ArrayList<IRtNetworkExecutorListener>()

    /**
     * Listens for connectivity changes.
     */
    @Suppress("DEPRECATION")
    private val networkReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        // Only a CONNECTED NetworkInfo in the deprecated CONNECTIVITY_ACTION broadcast triggers a
        // replay; a no-connectivity broadcast is ignored.
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.extras != null) {
                val ni: NetworkInfo? = intent.extras!!.get(ConnectivityManager.EXTRA_NETWORK_INFO) as NetworkInfo?
                if (ni != null && ni.state == NetworkInfo.State.CONNECTED) {
                    tryAgainLaterRequests()
                } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    // do nothing
                }
            }
        }
    }

    private var okHttpClient: OkHttpClient

    private var cookieJar: CookieJar? = null

    private var cachedUserAgent: String? = null

    /**
     * The receiver is registered on construction, so every executor instance reacts to
     * connectivity changes.
     */
    init {
        // register receiver to monitor offline
        @Suppress("DEPRECATION")
        context.registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))

        // Each of the connect, write and read timeouts is NETWORK_TIMEOUT, which is 20 seconds.
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.connectTimeout(NETWORK_TIMEOUT, TimeUnit.SECONDS)
        okHttpClientBuilder.writeTimeout(NETWORK_TIMEOUT, TimeUnit.SECONDS)
        okHttpClientBuilder.readTimeout(NETWORK_TIMEOUT, TimeUnit.SECONDS)
        if (cookieJar != null)
            okHttpClientBuilder.cookieJar(cookieJar!!)
        okHttpClient = okHttpClientBuilder.build()
    }

    constructor(
        context: Context,
        endpoint: Endpoint,
        debugLogEnabled: Boolean,
        authDelegate: RtAuthDelegate?,
        overrideUserAgent: String? = null,
        cookieJar: CookieJar = CookieJar.NO_COOKIES
    )
            : this(context, endpoint, debugLogEnabled, authDelegate, overrideUserAgent) {
        this.cookieJar = cookieJar
        // This body runs after the primary init, so the client is rebuilt with newBuilder; that
        // keeps the 20-second timeouts and swaps in the given cookie jar.
        okHttpClient = okHttpClient.newBuilder().cookieJar(cookieJar).build()
    }

    /**
     * Builds the OkHttp request and runs it blocking on the calling thread, which is an io thread
     * when reached from executeInternal. Failures during the call come back as a response with
     * exception set, not as a thrown error.
     */
    protected open fun <E : BaseResponse, T : BaseRequest<out E>> execRequestSync(
        request: T
    ): E {
        // This line is outside the try, so a null URL throws out of this method and reaches the
        // error consumer in executeInternal.
        val url = request.getUrl(endpoint).addParametersToUrl(endpoint.getAdditionalGetParameters())!!

        var requestBody: RequestBody? = request.getBody()
        val method = request.requestMethod()

        // OkHttp rejects POST, PUT or PATCH without a body and GET with one, so an empty form body
        // is supplied or the body is dropped.
        if (requestBody == null
            && (method == METHOD.POST || method == METHOD.PUT || method == METHOD.PATCH)
        ) {
            requestBody = FormBody.Builder().build()
        }
        if (requestBody != null && method === METHOD.GET) {
            requestBody = null
        }
        val okHttpRequestBuilder = Request.Builder()
        okHttpRequestBuilder.method(method.name, requestBody)
        okHttpRequestBuilder.url(url)
        // The uniqueId tag ties the OkHttp call to the id that execute returns.
        okHttpRequestBuilder.tag(request.uniqueId)

        if (debugLogEnabled) {
            Functions.log(tag, request.javaClass.simpleName + ": " + method + " " + url.trim())
        }

        val authorizationMode: RtRequestAuthMode = request.getAuthorizationMode()
        val authToken: String? = authDelegate?.getAuthToken()

        // A REQUIRED request without a token never reaches the network: it gets a synthetic 401
        // built from "{}". Since the body is non-null, responseIsNull is false, so this request is
        // never parked, and handleResponse also replays parked requests.
        if (authorizationMode == RtRequestAuthMode.REQUIRED && authToken == null) {
            Functions.log(tag, request::class.simpleName + ": requires authorization, but token = NULL")
            return createResponseFromString(request, "{}", UNAUTHORIZED, null)
        }

        // The token is omitted for FORBIDDEN requests, and for ALLOWED_EXCEPT_AUTO_CREATED_USERS
        // when the delegate reports an auto-created user. In every other case it is sent whenever
        // one exists, together with the x-ally header.
        if (authorizationMode == RtRequestAuthMode.ALLOWED_EXCEPT_AUTO_CREATED_USERS
            && authToken != null
            && authDelegate?.isAutoCreatedUser() == true
        ) {
            // do not add Authorization header
        } else if (authorizationMode == RtRequestAuthMode.FORBIDDEN) {
            // do not add Authorization header
        } else if (authToken != null) {
            okHttpRequestBuilder.addHeader("Authorization", "Token $authToken")
            okHttpRequestBuilder.addHeader("x-ally", "1")
        }

        // addHeader appends rather than replaces, so endpoint or request headers with the same
        // name as these are sent in addition.
        okHttpRequestBuilder.addHeader("User-Agent", getUserAgent())

        for (header in endpoint.getRequiredHeaders()) {
            okHttpRequestBuilder.addHeader(header.first, header.second)
        }

        for (header in request.getRequiredHeaders()) {
            okHttpRequestBuilder.addHeader(header.first, header.second)
        }

        val call = okHttpClient.newCall(okHttpRequestBuilder.build())

        // If cancelRequest already removed this request, a cancelled response is returned without
        // any network I/O.
        if (isCancelled(request)) return createCanceledResponse(request)

        var responseBody: ResponseBody? = null
        try {
            // Storing the call lets cancelRequest abort the blocking execute below; OkHttp then
            // throws an IOException, which the catch turns into a response.
            val reqInfo = findExecutingRequest(request)
            reqInfo?.call = call

            val response: Response? = call.execute()
            responseBody = response?.body()
            // The whole body is read into memory here; the finally block closes it whether parsing
            // succeeds or not.
            val stringBody = responseBody?.string()

            if (debugLogEnabled) {
                if (request.needLogResponseBody()) {
                    var logString = ":\n" + JSONFormatter.formatStr(stringBody)
                    val requestUrl = request.getUrl(endpoint).addParametersToUrl(endpoint.getAdditionalGetParameters())!!
                    logString = request.responseClass.simpleName + " " + requestUrl + ", code = " +
                            (response?.code()) + logString
                    Functions.log(tag, logString)
                }
            }

            // Headers are copied into the response only for requests that set collectHeaders.
            val headersMultipMap = if (request.collectHeaders) response?.headers()?.toMultimap() else null
            // Non-2xx codes are passed through unchanged; whether the result counts as success is
            // decided by the response's isSuccess.
            return createResponseFromString(request, stringBody, response?.code(), headersMultipMap)
        } catch (e: Exception) {
            Functions.log(tag, request.javaClass.simpleName + " ERROR: " + e.localizedMessage)
            val result = createResponseFromString(request, null, null, null)
            result.exception = e
            return result
        } finally {
            responseBody?.close()
        }
    }

    /**
     * An override always wins; otherwise the string is built once from the device name and cached
     * for later calls.
     */
    fun getUserAgent(): String {
        if (overrideUserAgent != null) {
            return overrideUserAgent
        }
        if (cachedUserAgent == null) {
            cachedUserAgent = "RenritecBlackAndroid(" + Functions.getDeviceName() + ")"
        }
        return cachedUserAgent!!
    }

    /**
     * Creates the response by reflection; the code stays unset and responseIsNull is true.
     */
    private fun <E : BaseResponse, T : BaseRequest<out E>> createCanceledResponse(
        request: T
    ): E {
        val response = request.responseClass.newInstance()
        response.exception = RequestCancelledException()
        response.request = request
        response.responseIsNull = true
        return response
    }

    private fun findExecutingRequest(request: BaseRequest<*>): RequestInfo? {
        return synchronized(executingRequests) {
            executingRequests.find { it.request == request }
        }
    }

    /**
     * Absent from executingRequests means the request was cancelled or its result was already
     * handled.
     */
    private fun isCancelled(request: BaseRequest<*>): Boolean = findExecutingRequest(request) == null

    /**
     * tryCount is incremented before every attempt, so starting from zero, attempt 1 fails with
     * count 1 and is repeated, and attempts continue through 4; after the fourth, 4 < 4 is false.
     * Not401 also stops at once on a 401.
     */
    private fun isRepeatAllowed(request: BaseRequest<*>, responseCode: Int?): Boolean {
        return when (request.retryType) {
            RetryType.None -> false
            RetryType.NoInternet -> request.tryCount < 4
            RetryType.Not401 -> request.tryCount < 4 && (responseCode == null || responseCode != UNAUTHORIZED)
        }
    }

    /**
     * URL and code of the most recently parked request, reported to listeners alongside the count.
     */
    private var tryLatterRequestUrl: String? = null

    private var tryLatterRequestCode: Int? = null

    // предыдущее кол-во запросов, ожидающих повторного запуска
    private var prevTryLaterCount: Int? = null

    /**
     * Listeners are notified only when the parked count differs from the last reported one. The
     * first call always reports, because the previous count starts null; for example, previous 2
     * and now 2 sends nothing.
     */
    private fun notifyTryLaterRequestChanged() {
        val prevCount = prevTryLaterCount
        val newCount = tryLaterRequests.size

        if (prevCount == null || prevCount != newCount) {
            prevTryLaterCount = tryLaterRequests.size
            for (listener in listeners) {
                listener.onTryLaterRequestsCountChanged(tryLatterRequestUrl, tryLaterRequests.size, tryLatterRequestCode)
            }
        }
    }

    /**
     * No duplicate check is made, so a listener added twice is notified twice.
     */
    fun addListener(listener: IRtNetworkExecutorListener) {
        listeners += listener
    }

    /**
     * Removes the matching request and aborts its call, then reports RequestCancelledException
     * through onError and onAfterRequest on the main thread. Because the request is gone from
     * executingRequests, a result arriving later is dropped by handleResponse.
     */
    fun cancelRequest(uniqueId: Long) {
        synchronized(executingRequests) {
            // Matches are collected first, so the list is not modified while it is being iterated.
            val forCancel = mutableListOf<RequestInfo>()
            for (executingRequest in executingRequests) {
                if (executingRequest.request.uniqueId == uniqueId) {
                    forCancel.add(executingRequest)
                }
            }
            for (requestInfo in forCancel) {
                executingRequests.remove(requestInfo)
                if (requestInfo.call != null) {
                    requestInfo.call?.cancel()
                }
                val response = createResponseFromString(requestInfo.request, null, null, null)
                response.exception = RequestCancelledException()
                // Listeners are invoked inline when already on the main thread, otherwise posted
                // to it.
                if (Looper.getMainLooper().thread == Thread.currentThread()) {
                    // We're on the UI thread
                    requestInfo.listener?.onError(response)
                    requestInfo.listener?.onAfterRequest(response)
                } else {
                    Handler(Looper.getMainLooper()).post {
                        requestInfo.listener?.onError(response)
                        requestInfo.listener?.onAfterRequest(response)
                    }
                }
            }
            // поищем в ожидающих запросах
            tryLaterRequests.removeAll { it.request.uniqueId == uniqueId }
            // Parked requests are not in executingRequests, so they are dropped here without any
            // listener callback.
            notifyTryLaterRequestChanged()
        }
    }

    /**
     * Calling cancelRequest inside this block works because synchronized locks are reentrant.
     */
    fun cancelRequestGroup(groupId: String) {
        synchronized(executingRequests) {
            val forCancel = mutableListOf<RequestInfo>()
            for (executingRequest in executingRequests) {
                if (executingRequest.request.groupId == groupId) {
                    forCancel.add(executingRequest)
                }
            }
            for (requestInfo in forCancel) {
                cancelRequest(requestInfo.request.uniqueId)
            }
        }

        // поищем в ожидающих запросах
        synchronized(tryLaterRequests) {
            tryLaterRequests.removeAll { it.request.groupId == groupId }
        }
        notifyTryLaterRequestChanged()
    }

    /**
     * Parses the body into E; if there is no body or parsing returns nothing, a fresh instance is
     * created by reflection. A parse exception is kept only when the resulting response reports
     * isSuccess; otherwise it is cleared.
     */
    protected fun <E : BaseResponse, T : BaseRequest<out E>> createResponseFromString(
        request: T,
        responseBody: String?,
        code: Int?,
        headers: Map<String, List<String>>?
    ): E {
        var response: E? = null
        var exception: Exception? = null
        if (responseBody != null) {
            try {
                response = request.parseResponse(responseBody)
            } catch (e: Exception) {
                exception = e
            }
        }
        if (response == null) {
            response = request.responseClass.newInstance()!!
        }

        response.code = code
        if (!response.isSuccess) {
            exception = null
        }
        response.exception = exception
        // responseIsNull reflects whether any body string arrived, not whether parsing succeeded.
        response.responseIsNull = responseBody == null
        response.request = request
        response.headers = headers
        return response
    }

    fun <E : BaseResponse, T : BaseRequest<out E>> execute(
        request: T,
        onFinish: (response: E) -> Unit
    ): Long {
        // onAfterRequest fires after both success and error, so onFinish sees every outcome that
        // reaches the listener.
        return execute(request, object : AbstractRequestListener<E>() {
            override fun onAfterRequest(response: E) {
                onFinish(response)
            }
        })
    }

    private data class Wrapper<E : BaseResponse>(
        val response: E
    )

    /**
     * Добавляет запрос в список выполняемых и отправляет его на сервер
     * @param request - запрос
     * @param listener - событие - будет сработат либо при успешном выполнении, либо в случае ошибки
     */
    fun <E : BaseResponse, T : BaseRequest<out E>> execute(
        request: T,
        listener: AbstractRequestListener<E>? = null,
        overrideTimeoutMillis: Int? = null
    ): Long {
        /**
         * The timeout is stored on the request, so repeats issued by handleResponse reuse it.
         */
        if (overrideTimeoutMillis != null) {
            request.overrideTimeoutMillis = overrideTimeoutMillis
        }
        @Suppress("UNCHECKED_CAST")
        val requestInfo = RequestInfo(
            request as BaseRequest<BaseResponse>,
            listener as AbstractRequestListener<BaseResponse>?
        )
        /**
         * Registration must happen before executeInternal, or the isCancelled check in
         * execRequestSync would treat the request as cancelled.
         */
        synchronized(executingRequests) { executingRequests += requestInfo }
        return executeInternal(request, listener)
    }

    @SuppressLint("CheckResult")
    protected open fun <E : BaseResponse, T : BaseRequest<out E>> executeInternal(
        request: T,
        listener: AbstractRequestListener<E>?
    ): Long {
        // The count is reset to 0 when the request is parked, so a replay gets a fresh set of
        // attempts.
        request.tryCount++

        Single
            .fromCallable(object : Callable<Wrapper<E>> {
                override fun call(): Wrapper<E> {
                    return Wrapper(execRequestSync(request))
                }
            })
            .timeout(request.overrideTimeoutMillis?.toLong() ?: Long.MAX_VALUE, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Wrapper<E>> {
                override fun accept(wrapper: Wrapper<E>) {
                    handleResponse(request, listener, wrapper.response)
                }
            }, object : Consumer<Throwable> {
                // A Throwable that is not an Exception is replaced with RtUnknownNetworkException;
                // the null body makes the response eligible for a retry or for parking.
                override fun accept(tr: Throwable) {
                    tr.printStackTrace()
                    val response = createResponseFromString(request, null, null, null)
                    response.exception = tr as? Exception ?: RtUnknownNetworkException()
                    handleResponse(request, listener, response)
                }
            })

        // The id is returned at once, before the request completes, so callers can pass it to
        // cancelRequest.
        return request.uniqueId
    }

    /**
     * Позволяет выполнить список запросов и получить результат в виде AbstractRequestArrayListener
     * @param requests - список запросов для выполнения
     * @param listener - событие - будет сработат когда все запросы выполнятся
     */
    fun executeList(
        requests: List<BaseRequest<out BaseResponse>>,
        listener: AbstractRequestArrayListener?,
        overrideTimeoutMillis: Int? = null
    ) {
        // An empty list finishes immediately with an empty map.
        if (requests.isEmpty()) {
            listener?.onFinish(emptyMap())
            return
        }
        // The plain map is written from onAfterRequest, which runs on the main thread. The counter
        // fires onFinish on the last completion; for example, with three requests it goes 3, 2, 1,
        // 0, and onFinish runs on the third.
        val map = HashMap<BaseRequest<out BaseResponse>, BaseResponse>()
        val total = AtomicInteger(requests.size)
        for (baseRequest in requests) {
            execute(baseRequest, object : AbstractRequestListener<BaseResponse>() {
                override fun onAfterRequest(response: BaseResponse) {
                    map[baseRequest] = response
                    // все запросы выполнены
                    if (total.decrementAndGet() == 0) {
                        listener?.onFinish(map)
                    }
                }
            }, overrideTimeoutMillis)
        }
    }

    fun removeListener(listener: IRtNetworkExecutorListener) {
        listeners.remove(listener)
    }

    /**
     * Performs requests again. Called when connectivity changes.
     */
    fun tryAgainLaterRequests() {
        // The copy is taken before clearing, so replays that end up parked again go into the fresh
        // list and are not re-run in this pass.
        val listCopy: ArrayList<RequestInfo> = ArrayList(tryLaterRequests)
        // сразу очищаем список ожидающих запросов
        synchronized(tryLaterRequests) { tryLaterRequests.clear() }
        notifyTryLaterRequestChanged()

        for (requestInfo in listCopy) {
            // execute registers each replayed request again in executingRequests, with its
            // original listener.
            execute(requestInfo.request, requestInfo.listener, null)
        }
    }

    /**
     * Because this is a data class, equality covers request, listener and call, and remove relies
     * on it.
     */
    protected data class RequestInfo(
        val request: BaseRequest<BaseResponse>,
        val listener: AbstractRequestListener<BaseResponse>?,
        var call: Call? = null
    )

    /**
     * Drops the result if the request was cancelled, then unregisters it. It then succeeds,
     * repeats, parks or reports an error, in that order of precedence.
     */
    protected open fun <E : BaseResponse, T : BaseRequest<out E>> handleResponse(
        request: T,
        listener: AbstractRequestListener<E>?,
        response: E
    ) {
        if (isCancelled(request)) return

        val requestInfo = findExecutingRequest(request)
        synchronized(executingRequests) { executingRequests.remove(requestInfo) }
        if (response.isSuccess) {
            listener?.onSuccess(response)
            listener?.onAfterRequest(response)
        } else if (isRepeatAllowed(request, response.code)) {
            // repeat again
            execute(request, listener, request.overrideTimeoutMillis)
        } else if (response.responseIsNull == true && request.tryLaterAllowed) {
            // Всё хорошо, но запрос не выполнен из-за отсутствия сети
            synchronized(tryLaterRequests) {
                // The URL and code are set under the same lock as the add, so listeners see them
                // together with the new count.
                tryLatterRequestUrl = requestInfo?.request?.getUrl(endpoint)
                tryLatterRequestCode = response.code
                tryLaterRequests.add(requestInfo)
            }
            requestInfo?.call = null // освобождаем
            // Resetting the count gives the replayed request the full number of attempts again.
            request.tryCount = 0 // обнуляем, что бы ещё раз опыток дополнительных

            notifyTryLaterRequestChanged()
        } else {
            listener?.onError(response)
            listener?.onAfterRequest(response)
        }
        /**
         * Any response with a body shows the network is reachable, so parked requests are
         * replayed. For example, a 500 carrying a body still re-runs request A if A was parked
         * earlier.
         */
        if (response.responseIsNull == false) {
            // удалось установить соединение, повторяем оставшиеся запросы
            tryAgainLaterRequests()
        }
    }

    companion object {
        private const val NETWORK_TIMEOUT = 20L // в секундах
        /**
         * Used both for the synthetic response when a token is missing and for the Not401 retry
         * rule.
         */
        private const val UNAUTHORIZED = 401
    }
}
