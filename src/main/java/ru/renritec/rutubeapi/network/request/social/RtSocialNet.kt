/*
 * Pairs a social network's numeric id with its RtAvailableSocialNets name.
 */
package ru.renritec.rutubeapi.network.request.social

import java.io.Serializable

class RtSocialNet (
	val id: Int? = null,
	val name: RtAvailableSocialNets? = null
) : Serializable
