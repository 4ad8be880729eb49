/*
 * Label and video id pair, as listed in the debug executor's testVideos.
 */
package ru.renritec.rutubeapi.network.executor

data class TestVideo (
    val desciption: String,
    val videoId: String
)
