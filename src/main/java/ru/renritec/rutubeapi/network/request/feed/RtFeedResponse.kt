/*
 * Holds the fields of a feed response, each nullable and null by default, so absent data stays
 * null instead of failing. The helpers derive display values from those fields: `getAge` reads an
 * age that arrives either as a plain value or as an object with an "age" member, two methods pass
 * the title and description through `formatHtml`, and `getSubscriptionUrl` prefers the nested
 * `related_tv` entry's URL.
 */
package ru.renritec.rutubeapi.network.request.feed

import android.util.Log
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.io.Serializable
import ru.renritec.rutubeapi.network.request.resource.RtResourceResponse
import ru.renritec.rutubeapi.network.utils.formatHtml

/**
 * `related_tv` has this same type, so responses can nest; only the constructor properties take
 * part in equals, hashCode and copy.
 */
data class RtFeedResponse(val id: Int? = null,
                          val tabs: List<RtFeedTab>? = null,
                          val related_showcase: String? = null,
                          val related_showcase_id: Long? = null,
                          val content: String? = null,
                          val name: String? = null,
                          val title: String? = null,
                          val feed_name: String? = null,
                          val description: String? = null,
                          val author: RtFeedAuthor? = null,
                          val subscribers_count: Long? = null,
                          val feed_subscribers_count: Long? = null,
                          val subscription_url: String? = null,
                          val related_tv: RtFeedResponse? = null,
                          val product: Int? = null,
                          val main_trailer: RtMainTrailer? = null,
                          val appearance: RtAppearance? = null,
                          val poster_url: String? = null,
                          val age: JsonElement? = null,
                          val countries: List<RTCountry>? = null,
                          val genres: List<RtGenre>?= null,
                          val type: RtType? = null,
                          val year: String?= null,
                          val year_start: String? = null,
                          val year_end: String? = null,
                          val seasons_count: Int? = null) : RtResourceResponse(), Serializable {

    /**
     * Extract age limit if it's object or plain string
     */
    fun getAge(): String? {
        // Stays null when `age` is null, or is an object without "age", or is any other element
        // such as an array.
        var ageText: String? = null
        try {
            // For example, "18+" gives "18+", and {"age": 18} gives "18".
            if (age is JsonPrimitive) {
                ageText = age.asString
            } else if (age is JsonObject && age.has("age")) {
                val element: JsonElement = age.get("age")
                ageText = element.asString
            }
        } catch (e: Exception) {
            // `asString` throws for non-primitive members, such as a nested object under "age";
            // the result is then null.
            Log.e(TAG, e.toString())
        }
        return ageText
    }

    fun getFormattedDescription(): String? {
        return description.formatHtml()
    }

    fun getFormattedTitle(): String? {
        return title.formatHtml()
    }

    fun getSubscriptionUrl(): String? {
        // A non-null URL on `related_tv` wins; otherwise, including when `related_tv` is null,
        // this entry's own `subscription_url` is returned.
        return related_tv?.subscription_url ?: subscription_url
    }

    private val TAG: String by lazy {
        RtFeedResponse::class.java.simpleName
    }

}
