/*
 * Holds an optional numeric id and name for a trackinfo tag.
 */
package ru.renritec.rutubeapi.network.request.trackinfo

data class RtPlayTrackinfoTag(
    val id: Int?,
    val name: String?)
