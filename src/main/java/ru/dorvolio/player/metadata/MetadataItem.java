package ru.dorvolio.player.metadata;

import java.util.Map;

/**
 * Representation of metadata tag from HLS stream
 */
public final class MetadataItem {
    /**
     * {@code CLASS} attribute of the tag. Always set
     */
    public final String classLabel;

    /**
     * {@code ID} attribute of the tag. Always set
     */
    public final String uniqueId;

    /**
     * Start time of the metadata item. {@code START-DATE} attribute
     */
    public final long startTimeMs;

    /**
     * End time of the metadata item. {@code END-DATE} attribute, or start time plus {@code DURATION}
     */
    public final long endTimeMs;

    /**
     * May be null; stringValue then reports every key as absent.
     */
    private final Map<String, Object> attributes;

    public MetadataItem(String classLabel, String uniqueId, long startTimeMs,
                        long endTimeMs, Map<String, Object> attributes) {
        this.classLabel = classLabel;
        this.uniqueId = uniqueId;
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
        this.attributes = attributes;
    }

    /**
     * Value of one of the {@code X-} prefixed attributes
     */
    public final String stringValue(String key) {
        if (attributes == null) {
            return null;
        }
        final Object value = attributes.get(key);
        if (value == null) {
            return null;
        }
        if (!(value instanceof String)) {
            throw new IllegalArgumentException("Attribute value is not a string for key " + key);
        }
        return (String) value;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || MetadataItem.class != o.getClass()) {
            return false;
        }

        final MetadataItem that = (MetadataItem) o;

        if (startTimeMs != that.startTimeMs) {
            return false;
        }
        if (endTimeMs != that.endTimeMs) {
            return false;
        }
        // uniqueId and classLabel are dereferenced without a null check, so both must be non-null
        // for equals and hashCode.
        if (!uniqueId.equals(that.uniqueId)) {
            return false;
        }
        if (!classLabel.equals(that.classLabel)) {
            return false;
        }
        return attributes != null ? attributes.equals(that.attributes) : that.attributes == null;
    }

    @Override
    public int hashCode() {
        int result = uniqueId.hashCode();
        result = 31 * result + classLabel.hashCode();
        result = 31 * result + (int) (startTimeMs ^ (startTimeMs >>> 32));
        result = 31 * result + (int) (endTimeMs ^ (endTimeMs >>> 32));
        result = 31 * result + (attributes != null ? attributes.hashCode() : 0);
        return result;
    }
}
