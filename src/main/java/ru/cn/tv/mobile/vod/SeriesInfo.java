/*
 * Mutable holder of one series' catalogue fields, read by SeriesInfoViewModel and its fragments.
 */
package ru.cn.tv.mobile.vod;

public class SeriesInfo {
    public long seriesId;
    public String title;
    public String year;
    public String description;
    public String[] tags;
    /**
     * Season numbers in the order given; SeriesInfoViewModel starts at the first one.
     */
    public int[] seasons;
    public String[] directors;
    public String[] actors;
}
