/*
 * Describes one social network account entry, with every field nullable and the whole object
 * Serializable.
 */
package ru.renritec.rutubeapi.network.request.social

import java.io.Serializable

class RtSocialItem (
	val avatar_url: String? = null,
	val name: String? = null,
	val net: RtSocialNet? = null,
	val uid: String? = null,
	val is_auto_imported: Boolean? = null,
	val has_access_token: Boolean? = null
) : Serializable
