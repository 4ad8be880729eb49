/*
 * Marks its failure by type alone and carries no message or cause.
 */
package ru.renritec.rutubeapi.network.vast.exception

class VastTimeoutException : Exception()
