/*
 * Kinds of content an entry or search row can hold.
 */
package ru.cn.api.provider;

public enum ContentType {
    CHANNEL,
    MOVIE,
    SERIES,
    TELECAST
}
