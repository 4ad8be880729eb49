/*
 * User-data element of class "bookmark" with its url and title.
 */
package ru.cn.api.userdata.elementclasses;

public class BookmarkClass extends BaseClass {
    public String bookmark_url;
    public String bookmark_title;

    @Override
    public String className() {
        return "bookmark";
    }
}
