/*
 * Describes one statistics call entry and tracks how often it has fired.
 */
package ru.renritec.rutubeapi.network.request.options

import ru.renritec.rutubeapi.network.common.METHOD

data class RtOptionsStat(
    val name: String?,
    var url_template: String?,
    val start: Float?,
    val count: Int?,
    val delay: Float?,
    val method: String = METHOD.GET.name,
    val body: String?,
) {
    /**
     * These counters are declared in the body, so the data-class equals, hashCode and copy ignore
     * them, and a copy starts again at zero.
     */
    var calledCount: Int = 0
    var lastCalledSecond: Int = 0

    fun onCalled(videoProgress: Int) {
        calledCount++
        lastCalledSecond = videoProgress
    }

}
