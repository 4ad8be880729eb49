/*
 * Lists the four ways a request may treat the user's token.
 */
package ru.renritec.rutubeapi.network.request.base

/**
 * Whether a request carries the user's token (see RtNetworkExecutor.execRequestSync).
 */
enum class RtRequestAuthMode {
    REQUIRED, ALLOWED, ALLOWED_EXCEPT_AUTO_CREATED_USERS, FORBIDDEN
}
