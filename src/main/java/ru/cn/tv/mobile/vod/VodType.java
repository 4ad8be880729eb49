/*
 * Whether a VOD screen lists movies or series; chooses the catalogue query and content URI.
 */
package ru.cn.tv.mobile.vod;

public enum VodType {
    MOVIES,
    SERIES
}
