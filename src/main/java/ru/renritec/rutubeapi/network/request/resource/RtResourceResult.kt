/*
 * Holds one resource entry whose data may sit at the top level or inside the nested `video` or
 * `object` entries, which are of this same type. The derived getters resolve each value by walking
 * an elvis chain over the entry's own fields and those two nested entries, so callers get one
 * value without knowing where it came from. The order differs per getter: some prefer the entry's
 * own field, while subscribersCount, videoCount, videoId, videoPicture, videoThumbnailUrl and
 * videoTitle check video, then object, before their own field.
 */
package ru.renritec.rutubeapi.network.request.resource

import java.io.Serializable

import ru.renritec.rutubeapi.network.request.feed.RtType
import ru.renritec.rutubeapi.network.utils.formatHtml

data class RtResourceResult(

    val target: String? = null,
    val url: String? = null,
    val absoluteUrl: String? = null,
    val absolute_url: String? = null,
    val view_url: String? = null,
    val video_url: String? = null,
    val id: String? = null,
    val name: String? = null,
    val feed_name: String? = null,
    val title: String? = null,
    val description: String? = null,

    val width: Int? = null,
    val height: Int? = null,

    val created_ts: String? = null,
    val publication_ts: String? = null,
    val bgcolor: String? = null,
    val no_style: String? = null,
    val counter_url: String? = null,
    val product: Int? = null,
    val product_id: Int? = null,
    val type: RtType? = null,
    val position: Int? = null,

    val duration: Int? = null,
    val thumbnail_url: String? = null,
    val picture: String? = null,

    val video_count: Long? = null,
    val subscribers_count: Long? = null,
    val feed_subscribers_count: Long? = null,
    val can_subscribe: Boolean? = null,
    val subscription_url: String? = null,
    val labels : List<String>? = null,

    val author: RtResourceAuthor? = null,

    var hits: Long? = null,
    val views: Long? = null,
    val `object`: RtResourceResult? = null,

    val age: String? = null,
    val video: RtResourceResult? = null,
    val is_adult: Boolean? = null,
    val pg_rating: RtAgeRatingResponse? = null,
    val is_club: Boolean? = null,
    val is_classic: Boolean? = null
) : Serializable {

    val formattedDescription: String? get() = description.formatHtml()
    val formattedTitle: String? get() = title.formatHtml()

    /**
     * Feed names win over author names, and author names win over the formatted title and raw
     * names. The result falls back to "" so it is never null.
     */
    val authorName: String
        get() {

            return feed_name
                ?: video?.feed_name
                ?: `object`?.feed_name
                ?: author?.name
                ?: video?.author?.name
                ?: `object`?.author?.name
                ?: formattedTitle
                ?: name
                ?: video?.name
                ?: `object`?.name
                ?: ""
        }

    /**
     * Recurses into the nested entries, which may nest further, and yields 0 when no level has
     * hits or views.
     */
    fun getHits(): Long {

        return hits ?: views ?: video?.getHits() ?: `object`?.getHits() ?: 0
    }

    /**
     * Takes the larger of two independent chains. For example, product null, object.product 3 and
     * product_id 5 give max(3, 5) = 5.
     */
    val innerProduct: Int
        get() {

            return Math.max(
                product ?: `object`?.product ?: video?.product_id ?: 0,
                product_id ?: `object`?.product_id ?: video?.product_id ?: 0
            )
        }

    /**
     * Every publication_ts candidate is checked before any created_ts. An entry with only
     * video.publication_ts therefore beats its own created_ts.
     */
    val publicationTs: String?
        get() {

            return publication_ts ?: video?.publication_ts ?: `object`?.publication_ts
            ?: created_ts ?: video?.created_ts ?: `object`?.created_ts
        }

    val subscribersCount: Long
        get() {

            return video?.subscribers_count ?: `object`?.subscribers_count ?: subscribers_count ?: 0
        }

    val subscriptionUrl: String?
        get() {

            return subscription_url ?: `object`?.subscription_url ?: video?.subscription_url
        }

    fun getType(): Int? {

        return type?.id ?: `object`?.type?.id
    }

    val videoCount: Long
        get() {
            return video?.video_count ?: `object`?.video_count ?: video_count ?: 0
        }

    val videoDuration: Int?
        get() {

            return duration ?: video?.duration ?: `object`?.duration
        }

    val videoId: String?
        get() {

            return video?.id ?: `object`?.id ?: id
        }

    val videoPicture: String?
        get() {

            return video?.picture ?: `object`?.picture ?: picture
        }

    val videoThumbnailUrl: String?
        get() {

            return video?.thumbnail_url ?: `object`?.thumbnail_url ?: thumbnail_url
        }

    val videoTitle: String?
        get() {

            return video?.formattedTitle ?: `object`?.formattedTitle ?: formattedTitle
        }

    val videoUrl: String?
        get() {

            return video_url ?: video?.video_url ?: `object`?.video_url
        }

    /**
     * An absent rating counts as age 0. Age 16 returns true, while 12 or no rating returns false.
     */
    fun isAdult(): Boolean {
        return (pg_rating?.age ?: 0) >= 16
    }

    /**
     * Returns "" when no level has an id, so entries without ids all share the same key.
     */
    fun uniqueId(): String {

        return videoId ?: ""
    }

    override fun toString(): String {

        // Checks the entry's own title first, then object, then video, which is the reverse of the
        // videoTitle order.
        val title =
            formattedTitle ?: `object`?.formattedTitle ?: video?.formattedTitle

        return "RtResource VIDEO {name = $title, id = $videoId}"
    }
}
