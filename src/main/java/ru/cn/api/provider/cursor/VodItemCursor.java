/*
 * Each subclass passes its own columns and maps the picture, title and year getters onto them.
 */
package ru.cn.api.provider.cursor;

/**
 * Rows of movies or series, read alike by the video-on-demand lists.
 */
public abstract class VodItemCursor extends MatrixCursorEx {

    public VodItemCursor(String[] columnNames) {
        super(columnNames);
    }

    public abstract String getPicture();

    public abstract String getTitle();

    public abstract String getYear();
}
