/*
 * Three retry policies, None, NoInternet and Not401, applied by RtNetworkExecutor.
 */
package ru.renritec.rutubeapi.network.executor

/**
 * When a failed request is run again at once (see RtNetworkExecutor.isRepeatAllowed).
 */
enum class RetryType {
    None, NoInternet, Not401
}
