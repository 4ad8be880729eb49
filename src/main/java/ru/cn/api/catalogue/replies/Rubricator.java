/*
 * Root of the rubric tree, with depth-first lookups by id or by UI hint.
 */
package ru.cn.api.catalogue.replies;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Rubricator {
    @SerializedName("rubrics")
    public List<Rubric> rubrics;

    public Rubric findById(long id) {
        return find(rubrics, id, null);
    }

    public Rubric findByHint(Rubric.UiHintType hint) {
        return find(rubrics, 0, hint);
    }

    /**
     * Checks each rubric before its subitems and returns the first match. A non-null hint compares
     * only uiHint and ignores id, which is why findByHint passes 0. A null list at any level ends
     * that branch.
     */
    private static Rubric find(List<Rubric> rubrics, long id, Rubric.UiHintType hint) {
        if (rubrics == null) {
            return null;
        }
        for (Rubric rubric : rubrics) {
            if (hint != null ? rubric.uiHint == hint : rubric.id == id) {
                return rubric;
            }
            Rubric found = find(rubric.subitems, id, hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
