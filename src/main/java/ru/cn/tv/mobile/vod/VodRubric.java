/*
 * Immutable id and title pair that VodPagerAdapter turns into one page and its tab label.
 */
package ru.cn.tv.mobile.vod;

/** A catalogue rubric holding movies or series: one tab of the VOD section. */
public class VodRubric {
    public final long id;
    public final String title;

    public VodRubric(long id, String title) {
        this.id = id;
        this.title = title;
    }
}
