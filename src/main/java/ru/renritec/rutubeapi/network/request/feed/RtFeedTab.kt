/*
 * Describes a feed tab with its link and resources, and checks whether its link URL fits the
 * alternate loader.
 */
package ru.renritec.rutubeapi.network.request.feed

import java.io.Serializable

data class RtFeedTab(
    val id: Long? = null,
    val name: String? = null,
    val sort: String? = null,
    val link: RtTabLink? = null,
    val order_number: Int? = null,
    val resources: List<RtFeedSource>? = null
): Serializable {

    /**
     * Example: "api/feeds/12" gives true, "feeds/tab/3" gives false, and a null link or url gives
     * false.
     */
    fun linkIsOkForAlterLoader(): Boolean {
        return link?.url?.run {
            contains(PREFIX_GOOD) && !contains(PREFIX_BAD)
        } ?: false
    }

    companion object {
        private const val PREFIX_GOOD = "feeds/"
        private const val PREFIX_BAD = "feeds/tab"
    }
}
