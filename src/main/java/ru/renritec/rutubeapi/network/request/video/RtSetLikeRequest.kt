/*
 * Builds the request that adds, changes or removes the user's vote on a video. The init block
 * chooses the method, path and form body once, based on the previous vote record and the wanted
 * like value. getPath, getBody and requestMethod then only return what init stored, and the reply
 * is decoded as a single vote record.
 */
package ru.renritec.rutubeapi.network.request.video

import okhttp3.FormBody
import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest
import ru.renritec.rutubeapi.network.request.base.RtRequestAuthMode

//если нам пришел неопределенный лайк, поставить лайк или дизлайк,
//если лайк,
//если дизлайк,
//отменить лайк
class RtSetLikeRequest(val videoId: String, myLikeInfoResponse: RtMyLikeInfoInner?, val like: Boolean?, groupId: String? = null) : BaseJsonRequest<RtMyLikeInfoInner>(groupId) {
    //1 -like,
    //  -1 -dislike
    // 0 - undefined
    var requestPath: String = ""
    private lateinit var requestMethod: METHOD
    var requestBody: FormBody? = null

    override fun getPath() = requestPath


    override fun getBody() = requestBody


    val likeStateCode
        get():Int =  when(like) {
            false -> -1
            true -> 1
            else -> 0
        }
    init {
        // With no known previous vote (a null record, or a score other than 1 or -1), a new vote
        // is POSTed; for example, like=true sends video=<videoId> and score=1.
        if( myLikeInfoResponse?.isLiked == null ){
            requestMethod = METHOD.POST
            requestPath = "rating/vote"
            val fb = FormBody.Builder()
            fb.add("video", videoId)
            fb.add("score", ""+ likeStateCode)

            requestBody = fb.build()
        } else if (myLikeInfoResponse.isLiked == like) {
            requestMethod = METHOD.DELETE
            requestPath = "rating/vote/" + myLikeInfoResponse.id
            requestBody = null
        } else if (myLikeInfoResponse.isLiked != like) {
            requestMethod = METHOD.PUT
            requestPath = "rating/vote/" + myLikeInfoResponse.id

            val fb = FormBody.Builder()
            fb.add("score", "" + likeStateCode)
            requestBody = fb.build()
        }
    }

    override fun getAuthorizationMode() = RtRequestAuthMode.REQUIRED
    override fun requestMethod() = requestMethod
    override fun needLogResponseBody(): Boolean {
        return true
    }
}
