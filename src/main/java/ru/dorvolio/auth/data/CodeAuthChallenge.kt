package ru.dorvolio.auth.data

/**
 * A sign-in page to open for the contractor; the page ends on redirectUrl carrying the code.
 */
class CodeAuthChallenge(val contractorId: Long, val authUrl: String, val redirectUrl: String)
