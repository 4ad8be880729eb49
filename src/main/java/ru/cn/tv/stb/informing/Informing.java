/*
 * Immutable holder for one panel's content; its three final fields are set once in the constructor
 * and never change afterwards.
 */
package ru.cn.tv.stb.informing;

/** What the informing panel shows: a title, a description and an image. */
public class Informing {
    public final String title;
    public final String description;
    public final int imageId;

    public Informing(String title, String description, int imageId) {
        this.title = title;
        this.description = description;
        this.imageId = imageId;
    }
}
