/*
 * Exception type that the shown code never throws or catches.
 */
package ru.renritec.rutubeapi.network.executor.exception

class RtUnknownNetworkException : Exception()
