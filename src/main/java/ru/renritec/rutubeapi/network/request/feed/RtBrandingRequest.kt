/*
 * Builds a GET request to promo/branding/best/ whose fixed parameters, written into the given map,
 * ask for catalog branding for one showcase id.
 */
package ru.renritec.rutubeapi.network.request.feed

import java.util.HashMap

import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest

class RtBrandingRequest(val showcaseId: Long): BaseJsonRequest<RtBrandingResponse>() {

    override fun getPath(): String = "promo/branding/best/"

    override fun requestMethod(): METHOD = METHOD.GET

    override fun getParamsToMap(map: HashMap<String, String>) {
        map["type"] = "catalog"
        // The Long id goes in as decimal text, e.g. 42 becomes "42".
        showcaseId.toString().also { map["showcase"] = it }
        map["isClub"] = "1"
        map["format"] = "json"
    }
}
