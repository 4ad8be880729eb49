/*
 * Filters before delegating: create returns null for a network whose predicate rejects the current
 * tags, and otherwise returns the wrapped factory's adapter.
 */
package ru.dorvolio.ads_core;

import java.util.Collections;
import java.util.List;

import ru.dorvolio.moneyminer_api.data.replies.AdSystem;

/**
 * Creates adapters only for networks whose predicate admits the current content's meta tags.
 */
public class TagsAwareFactory implements AdAdapter.Factory {
    private final AdAdapter.Factory factory;
    private List<Long> tags;

    public TagsAwareFactory(AdAdapter.Factory factory) {
        this.factory = factory;
    }

    public void setTags(List<Long> tags) {
        // The list is kept as given and read again at each create call.
        this.tags = tags;
    }

    @Override
    public AdAdapter create(AdSystem adSystem) {
        // Content with no tags set counts as content without tags.
        List<Long> contentTags = tags != null ? tags : Collections.<Long>emptyList();
        // A network without a predicate is always created.
        if (adSystem.predicate != null && !adSystem.predicate.matches(contentTags)) {
            return null;
        }
        return factory.create(adSystem);
    }
}
