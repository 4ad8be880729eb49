package ru.renritec.rutubeapi.network.request.feed

import java.io.Serializable

import ru.renritec.rutubeapi.network.utils.formatHtml

data class RtFeedExtraParams(
    val sort: String? = null,
    var style: String? = null,
    val model: String? = null,
    val name: String? = null,
    val title: String? = null,
    val page_limit: Int? = null,
    var position: Int? = null,
    var height: Int? = null
): Serializable {
    /**
     * Formats the nullable title through formatHtml; null when there is no title.
     */
    fun getFormattedTitle(): String? = title.formatHtml()
}
