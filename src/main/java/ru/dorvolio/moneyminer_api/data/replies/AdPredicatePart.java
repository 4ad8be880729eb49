/*
 * Holds two lists of tag ids read from JSON through Gson and tests a list of tags against them in
 * two ways. matchesConjuctive succeeds when any single condition holds, while matchesDisjunctive
 * needs every condition to hold; both skip a null list. equals compares the two lists by value and
 * treats two nulls as equal.
 */
package ru.dorvolio.moneyminer_api.data.replies;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdPredicatePart {
    @SerializedName("positive_tags") List<Long> positive;
    @SerializedName("negative_tags") List<Long> negative;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AdPredicatePart)) {
            return false;
        }
        if (o == this) {
            return true;
        }
        AdPredicatePart part = (AdPredicatePart) o;
        return (this.positive == part.positive || (this.positive != null && this.positive.equals(part.positive))) &&
                (this.negative == part.negative || (this.negative != null && this.negative.equals(part.negative)));
    }

    /**
     * True once any positive id is in tags or any negative id is missing from it. For positive
     * [1,2], negative [3] and tags [1], it returns true at id 1. Null or empty lists on both sides
     * give false.
     */
    boolean matchesConjuctive(List<Long> tags) {
        if (positive != null) {
            for (Long id : positive) {
                if (tags.contains(id)) {
                    return true;
                }
            }
        }
        if (negative != null) {
            for (Long id : negative) {
                if (!tags.contains(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when every positive id is in tags and no negative id is in it. The same example
     * fails at id 2, which is absent. Null or empty lists on both sides give true.
     */
    boolean matchesDisjunctive(List<Long> tags) {
        if (positive != null) {
            for (Long id : positive) {
                if (!tags.contains(id)) {
                    return false;
                }
            }
        }
        if (negative != null) {
            for (Long id : negative) {
                if (tags.contains(id)) {
                    return false;
                }
            }
        }
        return true;
    }
}
