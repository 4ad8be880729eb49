/*
 * A plain mutable holder of a movie's details; SearchViewModel plays a movie by its movieId.
 */
package ru.cn.tv.mobile.vod;

public class MovieInfo {
    public long movieId;
    public String title;
    public String description;
    public String year;
    public String[] tags;
    public long duration;
    public String[] directors;
    public String[] actors;
}
