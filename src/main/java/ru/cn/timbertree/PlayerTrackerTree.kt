/*
 * Turns Timber log calls into DorvolioTracker error reports for two player error types: an
 * ExoPlaybackError is sent with its attributes flattened into the message, and an
 * AndroidPlaybackError is sent only when the media server died. Any other throwable, or none,
 * produces nothing.
 */
package ru.cn.timbertree

import android.media.MediaPlayer
import ru.cn.domain.statistics.dorvolio.ErrorCode
import ru.cn.domain.statistics.dorvolio.DorvolioTracker
import ru.dorvolio.player.androidplayer.AndroidPlaybackError
import ru.dorvolio.player.exoplayer.ExoPlaybackError
import timber.log.Timber

/**
 * Timber tree that forwards player failures to DorvolioTracker; priority, tag and message are
 * ignored, only the throwable's type decides what is sent.
 */
class PlayerTrackerTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, error: Throwable?) {
        when (error) {
            is ExoPlaybackError -> {
                // Attributes become key=value pairs joined by semicolons, so bitrate=500 and
                // codec=avc give "bitrate=500;codec=avc", and an empty map gives an empty string.
                val errorMessage =
                        error.attributes().map { (k, v) -> "$k=$v" }.joinToString(";")
                val code = error.code
                // Code 800 is reported under the "Log_FrameDrops" label and every other code under
                // "Log_ExoPlayer2Error"; both branches send UNKNOWN_ERROR, the code and the same
                // message.
                if (code != 800) DorvolioTracker.error(
                    ErrorCode.UNKNOWN_ERROR,
                    "Log_ExoPlayer2Error",
                    code,
                    errorMessage
                )
                else DorvolioTracker.error(
                    ErrorCode.UNKNOWN_ERROR,
                    "Log_FrameDrops",
                    code,
                    errorMessage
                )
            }
            is AndroidPlaybackError -> {
                // Every other framework code is dropped; for a server death the vendor code is
                // sent with no message.
                if (error.frameworkCode == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                    DorvolioTracker.error(
                        ErrorCode.UNKNOWN_ERROR,
                        "MediaServerDied",
                        error.vendorCode,
                        null
                    )
                }
            }
        }
    }
}
