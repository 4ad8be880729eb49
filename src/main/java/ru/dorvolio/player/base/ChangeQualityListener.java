/*
 * Told the bitrate of a new quality; AndroidMediaPlayer ignores the listener given to it.
 */
package ru.dorvolio.player.base;

public interface ChangeQualityListener {
    void qualityChanged(int bitrate);
}
