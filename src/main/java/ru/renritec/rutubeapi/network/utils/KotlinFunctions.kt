/*
 * Helpers on nullable strings that turn HTML into plain text and edit URL query strings.
 * addParametersToUrl passes each map entry through setParameterToUrl, and a null receiver comes
 * back as null.
 */
package ru.renritec.rutubeapi.network.utils

import android.net.Uri
import android.text.Html

fun String?.formatHtml(): String? {
    this ?: return null
    return try {
        // The input is trimmed before parsing and the result again after. A parse failure returns
        // an empty string, not null.
        Html.fromHtml(this.trim()).toString().trim()
    } catch (e: Exception) {
        ""
    }
}

fun String?.addParametersToUrl(parametrsHash: HashMap<String, String>?): String? = if (this != null && !parametrsHash.isNullOrEmpty()) {
    var tempURL: String? = this
    parametrsHash.forEach {
        tempURL = tempURL.setParameterToUrl(it.key, it.value)
    }
    // If the rebuilt URL is null or empty, the original string is returned.
    tempURL?.takeIf { !it.isNullOrEmpty() } ?: this
} else {
    this
}

fun String?.setParameterToUrl(key: String, newValue: String): String? {
    this ?: return null
    return try {
        val uri = Uri.parse(this)

        val names = uri.queryParameterNames
        // The query is cleared and every name is appended again, so the order stays the same. Only
        // the first value of a repeated name survives. For example, "p?x=1&y=2" with key y and
        // value 3 gives "p?x=1&y=3", and key z gives "p?x=1&y=2&z=3".
        val newUri = uri.buildUpon().clearQuery()
        var isMatch = false

        for (name in names) {
            val text = if (name == key) {
                isMatch = true
                newValue
            } else {
                uri.getQueryParameter(name)
            }
            newUri.appendQueryParameter(name, text)
        }

        if (!isMatch) {
            newUri.appendQueryParameter(key, newValue)
        }
        newUri.build().toString()
    } catch (e: Exception) {
        // Any parse or build failure returns the input unchanged.
        this
    }
}

fun String?.nullIfBlank(): String? {
    return if (this.isNullOrBlank()) null else this
}
