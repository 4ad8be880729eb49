/*
 * Describes an item with optional id, name, type, image, url and languages, all null by default.
 */
package ru.renritec.rutubeapi.network.request.options

data class RtOptionsDetail(
        val id: Long? = null,
        val name: String? = null,
        val type: String? = null,
        val image: String? = null,
        val url: String? = null,
        val languages: List<RtOptionsLanguage>? = null
)
