/*
 * Fetches a page of a video's comments. With no earlier page it uses the path
 * comments/video/<videoId>; otherwise it follows that page's next link.
 */
package ru.renritec.rutubeapi.network.request.comments

import ru.renritec.rutubeapi.network.endpoint.Endpoint
import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest

/**
 * Получение списка комментариев под видео
 */
class RtCommentsRequest(val videoId:String, val response: RtCommentsResponse?, groupId : String? = null): BaseJsonRequest<RtCommentsResponse>(groupId) {

    override fun getPath(): String {
        return "comments/video/$videoId"
    }

    override fun getTryLaterAllowed(): Boolean {
        return tryLaterAllowed
    }

    private val tryLaterAllowed = true

    override fun needLogResponseBody(): Boolean {
        return false
    }

    /**
     * When a prior response is given, its next URL replaces the one built from the endpoint. That
     * next must be non-null, or the !! throws.
     */
    override fun getUrl(endpoint: Endpoint): String {
        return if(response == null){
            super.getUrl(endpoint)
        } else {
            response.next!!
        }
    }
}
