/*
 * Called from MediaPlayer.notifyBuffering only on a change, so two starts never arrive in a row.
 */
package ru.dorvolio.player.base;

public interface BufferingListener {
    void startBuffering();

    void endBuffering();
}
