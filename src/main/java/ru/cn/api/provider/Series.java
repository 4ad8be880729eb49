/*
 * Plain series record with its seasons as an int array and credit lists.
 */
package ru.cn.api.provider;

public class Series {
    public long id;
    public String title;
    public String pictureUrl;
    public String description;
    public String year;
    public String[] tags;
    public int[] seasons;
    public String[] directors;
    public String[] actors;
}
