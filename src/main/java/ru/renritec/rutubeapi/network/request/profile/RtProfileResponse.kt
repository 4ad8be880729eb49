package ru.renritec.rutubeapi.network.request.profile

import java.io.Serializable
import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse
import ru.renritec.rutubeapi.network.utils.formatHtml

data class RtProfileResponse(
    val id: Long? = null,
    val name: String? = null,
    val description: String? = null,
    val video_count: Int? = null,
    val hits: Int? = null,
    val appearance: RtProfileAppearance? = null,
    val subscribers_count: Int? = null,
    val avatar_url: String? = null,
    val email: String? = null
) : BaseJsonResponse(), Serializable {
    /**
     * Converts the HTML in description with formatHtml, which is called even when description is
     * null.
     */
    fun getFormattedDescription(): String? {
        return description.formatHtml()
    }
}
