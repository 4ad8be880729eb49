/*
 * Marks its failure only by its type; it has no message.
 */
package ru.renritec.rutubeapi.network.vast.exception

class VastNoBannerException : Exception()
