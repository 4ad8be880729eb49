/*
 * Gives each measured kind a fixed integer; TimeMeasure lower-cases its name into messages.
 */
package ru.cn.domain.statistics.dorvolio;

/** What a time measure timed. */
public enum TypeOfMeasure {
    TIME_OF_CONTENT_LOADING(1);

    private final int value;

    TypeOfMeasure(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
