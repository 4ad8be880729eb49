/*
 * Six verbs; a request can use no other.
 */
package ru.renritec.rutubeapi.network.common

/**
 * HTTP method of a request; the name is sent as the verb.
 */
enum class METHOD {
    GET, POST, PUT, PATCH, DELETE, HEAD
}
