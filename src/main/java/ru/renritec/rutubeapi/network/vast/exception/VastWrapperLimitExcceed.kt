/*
 * Marks its failure by type alone; it has no message and no cause.
 */
package ru.renritec.rutubeapi.network.vast.exception

class VastWrapperLimitExcceed : Exception()
