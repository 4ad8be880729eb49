/*
 * Plain movie record; duration is boxed so an unknown length can be null.
 */
package ru.cn.api.provider;

public class Movie {
    public long id;
    public String title;
    public String pictureUrl;
    public String shortDescription;
    public String year;
    public String description;
    public String[] tags;
    public Long duration;
    public String[] directors;
    public String[] actors;
}
