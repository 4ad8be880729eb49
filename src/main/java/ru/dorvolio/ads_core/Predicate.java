/*
 * Generic one-method test on a single value of type T.
 */
package ru.dorvolio.ads_core;

public interface Predicate<T> {
    boolean apply(T value);
}
