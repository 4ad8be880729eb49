package ru.cn.api.iptv;

/**
 * A playlist line that could not be read; line counts from 0.
 */
public class M3UParserException extends Exception {
    public final int line;

    public M3UParserException(int line, String message) {
        super("line " + line + ": " + message);
        this.line = line;
    }
}
