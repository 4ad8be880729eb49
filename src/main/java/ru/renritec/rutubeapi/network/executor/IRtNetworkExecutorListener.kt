/*
 * A single callback; both the url and the code may be null.
 */
package ru.renritec.rutubeapi.network.executor

/**
 * Told when the number of requests waiting for the network changes.
 */
interface IRtNetworkExecutorListener {
    fun onTryLaterRequestsCountChanged(url: String?, count: Int, code: Int?)
}
