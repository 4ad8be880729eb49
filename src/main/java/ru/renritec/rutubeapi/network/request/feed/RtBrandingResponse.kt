/*
 * Branding response whose getProcessedBanners rewrites each banner target in place, first turning
 * the tnt-premier path into a slash, then prefixing baseUrl to relative targets.
 */
package ru.renritec.rutubeapi.network.request.feed

import java.util.ArrayList

import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse

class RtBrandingResponse(
    val id: Long? = null,
    val is_active: Boolean? = null,
    val banner: List<RtBanner>? = null
): BaseJsonResponse() {

    companion object {
        const val TNT_URI_TO_CHANGE = "/list/tnt-premier"
        const val TNT_URI_TO_CHANGE_TO = "/"
    }

    fun getProcessedBanners(baseUrl: String?): List<RtBanner>? = banner?.let { banners ->
        val list = ArrayList<RtBanner>(banners)
        list.forEach { rtBanner ->
            rtBanner.target?.let { target ->
                if (target.contains(TNT_URI_TO_CHANGE, true)) {
                    // Case-insensitive, e.g. "/list/TNT-Premier/x" becomes "//x".
                    rtBanner.target = rtBanner.target?.replace(TNT_URI_TO_CHANGE, TNT_URI_TO_CHANGE_TO, true)
                }
            }
            if (baseUrl != null) {
                rtBanner.target?.let {
                    // Any target containing "http" or baseUrl is kept; otherwise "a" becomes
                    // "$baseUrl/a".
                    if (!it.contains("http", true) && !it.contains(baseUrl, true)) {
                        rtBanner.target = "$baseUrl/${rtBanner.target}"
                    }
                }
            }
        }
        list
    }
}
