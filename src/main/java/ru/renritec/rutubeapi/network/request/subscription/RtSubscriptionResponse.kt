package ru.renritec.rutubeapi.network.request.subscription

import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse

/**
 * Reply to subscribing or unsubscribing; only its code is read.
 */
class RtSubscriptionResponse : BaseJsonResponse()
