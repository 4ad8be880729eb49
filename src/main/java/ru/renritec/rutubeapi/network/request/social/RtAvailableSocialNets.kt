/*
 * The constants are lowercase so each name equals the string the server sends.
 */
package ru.renritec.rutubeapi.network.request.social

import java.io.Serializable

/**
 * Social networks by the names the server sends.
 */
enum class RtAvailableSocialNets : Serializable {
    facebook, vkontakte, mailru, renritec, passmedia
}
