/*
 * Posts a comment as a form body to comments/video/<videoId>. The request needs authorization,
 * allows trying again later and asks for its response body to be logged. The reply is parsed as
 * the new RtCommentItem.
 */
package ru.renritec.rutubeapi.network.request.comments

import okhttp3.FormBody

import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest
import ru.renritec.rutubeapi.network.request.base.RtRequestAuthMode

/**
 * Добавление комментария под видео
 */
class RtAddCommentRequest(val videoId:String, val text: String, groupId : String? = null): BaseJsonRequest<RtCommentItem>(groupId) {

    override fun requestMethod(): METHOD {
        return METHOD.POST
    }

    override fun getTryLaterAllowed(): Boolean {
        return tryLaterAllowed
    }

    private val tryLaterAllowed = true

    override fun getPath(): String {
        return "comments/video/$videoId"
    }

    override fun getAuthorizationMode(): RtRequestAuthMode {
        return RtRequestAuthMode.REQUIRED
    }

    override fun needLogResponseBody(): Boolean {
        return true
    }

    /**
     * Only the text field goes in the body, because the video is named by the path.
     */
    override fun getBody(): FormBody {
        val body =  FormBody.Builder()
        body.add("text", text)
        return body.build()
    }
}
