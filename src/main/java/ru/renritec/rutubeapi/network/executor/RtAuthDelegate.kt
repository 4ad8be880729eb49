package ru.renritec.rutubeapi.network.executor

/**
 * таким образом обеспечиваем зависимость: Network -> (depends) RtAuth
 */
interface RtAuthDelegate {
    /**
     * Null means no token is available.
     */
    fun getAuthToken() : String?
    fun isAutoCreatedUser() : Boolean
}
