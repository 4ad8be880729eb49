/*
 * Client credentials passed to the auth API: id, secret and a nullable signature.
 */
package ru.dorvolio.auth.data

/**
 * The application as the auth server knows it; the fingerprint of its signing certificate goes
 * along as the signature.
 */
class AuthClient(val clientId: String, val clientSecret: String, applicationFingerprint: String?) {
    val signature: String? = applicationFingerprint
}
