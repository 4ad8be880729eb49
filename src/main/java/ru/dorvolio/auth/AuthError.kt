/*
 * Plain Exception subclass that takes only a message.
 */
package ru.dorvolio.auth

class AuthError(message: String) : Exception(message)
