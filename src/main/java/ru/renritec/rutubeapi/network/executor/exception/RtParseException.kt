package ru.renritec.rutubeapi.network.executor.exception

/** A reply body that could not be parsed into the request's model. */
class RtParseException(cause: Throwable) : Exception(cause)
