/*
 * Describes an authenticated POST to profile/avatar/ that uploads an image as a multipart form.
 * The request has no body when no image bytes were supplied.
 */
package ru.renritec.rutubeapi.network.request.profile.accountupdate

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest
import ru.renritec.rutubeapi.network.request.base.RtRequestAuthMode

class RtUpdateAvatarRequest(private val image: ByteArray? = null) : BaseJsonRequest<RtUpdateAvatarResponse>() {

    override fun requestMethod() = METHOD.POST

    override fun getPath() = "profile/avatar/"

    override fun getAuthorizationMode() = RtRequestAuthMode.REQUIRED

    /**
     * A null image returns a null body rather than an empty form.
     */
    override fun getBody(): RequestBody? {
        if (image != null) {
            val builder = MultipartBody.Builder()
            builder.setType(MultipartBody.FORM)
            // The part is named avatar and always carries the file name image.jpg, whatever format
            // the bytes are in.
            builder.addFormDataPart(
                "avatar",
                "image.jpg",
                RequestBody.create(MediaType.parse("image"), image)
            )
            return builder.build()
        }
        return null
    }

}
