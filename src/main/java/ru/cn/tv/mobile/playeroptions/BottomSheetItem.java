/*
 * An immutable bottom sheet row: a drawable resource id and its label, both fixed when it is
 * built.
 */
package ru.cn.tv.mobile.playeroptions;

public class BottomSheetItem {
    private final int imageResource;
    private final String text;

    public BottomSheetItem(int imageResource, String text) {
        this.imageResource = imageResource;
        this.text = text;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getText() {
        return text;
    }
}
