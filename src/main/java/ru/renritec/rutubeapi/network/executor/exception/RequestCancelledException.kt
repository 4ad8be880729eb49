package ru.renritec.rutubeapi.network.executor.exception

/**
 * Запрос был отменен.
 */
class RequestCancelledException : Exception()
