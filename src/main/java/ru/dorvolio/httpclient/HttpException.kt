package ru.dorvolio.httpclient

/**
 * A reply whose status is not a success.
 */
class HttpException(val code: Int, message: String) : RuntimeException("HTTP $code: $message")
