/*
 * Collects, for one change, the class names of its elements and the elements themselves.
 */
package ru.cn.api.userdata.replies;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.cn.api.userdata.elementclasses.BaseClass;

/**
 * Serialised by AttributesSerializer into one object: the class names, then every element's
 * fields.
 */
public class Attributes {
    public final List<String> classNames = new ArrayList<>();
    public final List<Object> attributedObjects = new ArrayList<>();

    public Attributes(BaseClass... elements) {
        // Names and objects keep the argument order, so index i of both lists refers to the same
        // element; no arguments leaves both lists empty.
        for (BaseClass element : elements) {
            classNames.add(element.className());
        }
        attributedObjects.addAll(Arrays.asList(elements));
    }
}
