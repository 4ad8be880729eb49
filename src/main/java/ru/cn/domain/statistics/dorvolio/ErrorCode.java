/*
 * Gives each error a fixed integer through getValue, so the codes do not depend on declaration
 * order as ordinal() would.
 */
package ru.cn.domain.statistics.dorvolio;

/** Error codes of the tracking service's error events. */
public enum ErrorCode {
    UNKNOWN_ERROR(0),
    LOW_DOWNLOAD_SPEED(1),
    LOW_DOWNLOAD_SPEED_P2P(2),
    UNABLE_START_VIDEO(3),
    UNABLE_START_VIDEO_P2P(4),
    PLAY_ERROR(5),
    PLAY_ERROR_P2P(6),
    ADV_ERROR_LOAD_BANNER(7),
    ADV_ERROR_PLAY(8);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
