/*
 * Pairs a fixed ContentType with a content slot that stays null until setContent fills it; the
 * type is final, while the content may be replaced.
 */
package ru.cn.api.provider;

/**
 * One entry of a rubric page: its kind, and the loaded object once it is known.
 */
public class ContentInfo {
    private final ContentType type;
    private Object content;

    public ContentInfo(ContentType type) {
        this.type = type;
    }

    public ContentType getType() {
        return type;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }
}
