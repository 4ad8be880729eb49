/*
 * Checked exception that carries the unsupported mime type both in a field and in its message.
 */
package ru.dorvolio.player.exoplayer;

/**
 * A renderer found no decoder for the mime type.
 */
final class UnsupportedCodecException extends Exception {
    final String mime;

    UnsupportedCodecException(String mime) {
        super("Unsupported codec " + mime);
        this.mime = mime;
    }
}
