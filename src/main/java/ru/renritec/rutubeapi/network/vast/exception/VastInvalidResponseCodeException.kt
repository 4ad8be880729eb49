/*
 * Keeps the failing code in a field and in its message, for example "Response code 404".
 */
package ru.renritec.rutubeapi.network.vast.exception

class VastInvalidResponseCodeException(val code: Int) : Exception("Response code $code")
