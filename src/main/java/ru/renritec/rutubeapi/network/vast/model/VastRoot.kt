package ru.renritec.rutubeapi.network.vast.model

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Parsing is lenient, so unknown VAST children and attributes are ignored; an empty or absent list
 * leaves ad or errors null.
 */
@Root(name = "VAST", strict = false)
class VastRoot {
    @field:ElementList(required = false, inline = true, entry = "Ad")
    var ad: ArrayList<VastAd>? = null

    @field:ElementList(required = false, inline = true, entry = "Error")
    var errors: List<String>? = null

    /**
     * @return first Ad of the Vast is a Wrapper
     */
    fun containWrappers(): Boolean {
        // Only the first Ad is checked; a null or empty list yields false.
        return ad?.firstOrNull()?.wrapper != null
    }

    /**
     * @return Vast have error elements
     */
    fun isError(): Boolean {
        return errors?.isNotEmpty() == true
    }

    /**
     * @return contain only InLine
     */
    fun isFinalVast(): Boolean {
        // Exactly one Ad is required; two InLine ads are not treated as final.
        return ad != null && ad!!.size == 1 &&
                ad?.getOrNull(0)?.wrapper == null && ad?.getOrNull(0)?.inLine != null
    }
}
