/*
 * Sends a subscription request that needs authorization: POST when subscriptionId is null, DELETE
 * otherwise, to subscribeUrl if given, else to the endpoint URL.
 */
package ru.renritec.rutubeapi.network.request.subscription

import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.endpoint.Endpoint
import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest
import ru.renritec.rutubeapi.network.request.base.RtRequestAuthMode

/**
 * Без subscriptionId — подписка (POST), с ним — отписка (DELETE).
 */
class RtSubscriptionRequest(val subscribeUrl : String?, val subscriptionId: String?) : BaseJsonRequest<RtSubscriptionResponse>() {
    override fun needLogResponseBody(): Boolean = true

    override fun requestMethod(): METHOD = if (subscriptionId == null) METHOD.POST else METHOD.DELETE

    override fun getAuthorizationMode(): RtRequestAuthMode = RtRequestAuthMode.REQUIRED

    /**
     * A Kotlin string template renders a null subscriptionId as the text null, giving
     * subscription/null/, and a non-null subscribeUrl bypasses this path.
     */
    override fun getPath(): String =
        "subscription/$subscriptionId/"

    override fun getUrl(endpoint: Endpoint): String =
            subscribeUrl ?: super.getUrl(endpoint)
}
