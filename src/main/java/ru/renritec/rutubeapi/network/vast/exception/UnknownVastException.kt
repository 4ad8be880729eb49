/*
 * Signals its failure by its type alone, with no message or cause.
 */
package ru.renritec.rutubeapi.network.vast.exception

class UnknownVastException : Exception()
