/*
 * Fit modes for a player view; the constants carry no data of their own.
 */
package ru.dorvolio.player.base;

public enum FitMode {
    FIT_TO_HEIGHT, FIT_TO_WIDTH, FIT_TO_SIZE, FIT_TO_USER
}
