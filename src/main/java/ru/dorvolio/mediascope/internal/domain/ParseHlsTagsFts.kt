/*
 * Takes the first tag starting with #EXT-X-PROGRAM-DATE-TIME, strips fractional seconds, turns Z
 * into +0000 and returns the parsed instant as epoch seconds text; a missing tag or a parse
 * failure gives null.
 */
package ru.dorvolio.mediascope.internal.domain

import java.text.SimpleDateFormat
import java.util.Locale

internal class ParseHlsTagsFts {
    operator fun invoke(hlsTags: List<String>): String? {
        return try {
            hlsTags.firstOrNull { it.startsWith("#EXT-X-PROGRAM-DATE-TIME") }
                ?.split(":", limit = 2)?.lastOrNull()
                ?.replace("Z", "+0000")
                ?.let { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).parse(it.replace(Regex("\\.\\d+"), "")) }
                ?.let { it.time / 1000 }
                ?.toString()
        } catch (e: Exception) {
            null
        }
    }
}
