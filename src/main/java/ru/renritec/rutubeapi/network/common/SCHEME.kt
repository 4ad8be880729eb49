/*
 * Only the two web schemes, plain and TLS, can be chosen.
 */
package ru.renritec.rutubeapi.network.common

/**
 * URL scheme; the lower-case name is written before "://".
 */
enum class SCHEME {
    http, https
}
