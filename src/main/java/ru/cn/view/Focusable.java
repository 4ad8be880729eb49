/*
 * Implemented by screen parts, so callers can query and move focus.
 */
package ru.cn.view;

/** A part of the screen that can tell whether it holds the focus and take it. */
public interface Focusable {
    boolean isFocused();

    boolean requestFocus();
}
