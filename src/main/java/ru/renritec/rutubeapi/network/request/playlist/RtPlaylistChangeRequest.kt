/*
 * Describes the call that puts a video into a playlist or takes it out: one path holds both the
 * playlist code and video id, and isAdding only switches the HTTP method. Authorization is
 * required.
 */
package ru.renritec.rutubeapi.network.request.playlist

import okhttp3.FormBody
import okhttp3.RequestBody
import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest
import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse
import ru.renritec.rutubeapi.network.request.base.RtRequestAuthMode

class RtPlaylistChangeRequest(
    val playlistCode: String,
    val videoId: String,
    val isAdding: Boolean
) :
    BaseJsonRequest<BaseJsonResponse>() {
    override fun getTryLaterAllowed() = true

    override fun getAuthorizationMode() = RtRequestAuthMode.REQUIRED

    override fun getBody(): RequestBody = FormBody.Builder().build()

    /**
     * Code "abc" with id "42" gives "playlist/abc/video/42/".
     */
    override fun getPath() = "playlist/$playlistCode/video/$videoId/"

    // Adding a video posts to the playlist, removing deletes it
    override fun requestMethod(): METHOD {
        return if (isAdding) METHOD.POST else METHOD.DELETE
    }

}
