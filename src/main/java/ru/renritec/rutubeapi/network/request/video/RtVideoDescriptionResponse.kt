/*
 * Holds a video's descriptive fields, all nullable and defaulting to null, and derives display
 * values from them: HTML-formatted title and description, an author name, and subscriber count and
 * subscription URL that prefer the feed-level field over the plain one.
 */
package ru.renritec.rutubeapi.network.request.video

import java.io.Serializable

import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse
import ru.renritec.rutubeapi.network.request.trackinfo.RtPlayTrackinfoCategory
import ru.renritec.rutubeapi.network.utils.formatHtml

data class RtVideoDescriptionResponse(
    val id: String? = null,
    val product_id: Long? = null,
    val episode: Long? = null,
    val season: Long? = null,
    val title: String? = null,
    val author: RtAuthorInfo? = null,
    val feed_url: String? = null,
    val feed_name: String? = null,
    val feed_subscribers_count: Long? = null,
    val subscribers_count: Long? = null,
    val feed_subscription_url: String? = null,
    val subscription_url: String? = null,
    val description_editors: String? = null,
    val description: String? = null,
    val short_description: String? = null,
    val hits: Int? = null,
    val publication_ts: String? = null,
    val comments_count: Int? = null,
    val category: RtPlayTrackinfoCategory? = null,
    val is_classic: Boolean? = null,
    val is_club: Boolean? = null,
) : BaseJsonResponse(), Serializable {

    /**
     * Recomputed through formatHtml on every read rather than stored.
     */
    val formattedDescription: String?
        get() {
            return description.formatHtml()
        }

    val formattedTitle: String?
        get() {
            return title.formatHtml()
        }

    /**
     * Takes feed_name first, then the author's name, then the formatted title, so the title stands
     * in when neither name is present.
     */
    val authorName: String?
        get() = (feed_name ?: author?.name ?: formattedTitle)

    fun subscribersCount() = feed_subscribers_count ?: subscribers_count
    fun subscriptionUrl() = feed_subscription_url ?: subscription_url
    /**
     * Both flags true gives ZEBRA, classic false with club true gives BLACK, and every other
     * combination, including any null flag, gives WHITE.
     */
    fun videoType(): RtVideoType = when {
        is_classic == true && is_club == true -> RtVideoType.ZEBRA
        is_classic == false && is_club == true -> RtVideoType.BLACK
        is_classic == true && is_club == false -> RtVideoType.WHITE
        else -> RtVideoType.WHITE
    }
}
