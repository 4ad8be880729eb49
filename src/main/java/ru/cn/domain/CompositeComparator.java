/*
 * Chains comparators: add() appends to the list, and compare() returns the first non-zero result,
 * for example sorting by name and then by id for equal names.
 */
package ru.cn.domain;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Compares by the first comparator that tells the two apart, in the order they were added.
 */
public class CompositeComparator<T> implements Comparator<T> {
    private final List<Comparator<T>> comparators = new ArrayList<>();

    public void add(Comparator<T> comparator) {
        comparators.add(comparator);
    }

    @Override
    public int compare(T left, T right) {
        for (Comparator<T> comparator : comparators) {
            int result = comparator.compare(left, right);
            if (result != 0) {
                return result;
            }
        }
        // Also the answer when no comparator was added, so every pair then counts as equal.
        return 0;
    }
}
