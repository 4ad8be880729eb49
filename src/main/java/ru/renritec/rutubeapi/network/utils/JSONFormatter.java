/*
 * Pretty-prints JSON text or org.json values with four spaces of indentation per nesting level.
 * formatStr picks array or object parsing from the first non-blank character and falls back to the
 * input unchanged on any failure. format walks the value recursively with a private visitor that
 * appends one line per token to a single StringBuilder, so each visitor is used for one document
 * only.
 */
package ru.renritec.rutubeapi.network.utils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONFormatter {

    public static String formatStr(String str) {
        try {
            // Text starting with "[" after trimming is parsed as an array and anything else as an
            // object; any exception, including a null input, returns str as given.
            if (str.trim().startsWith("[")) {
                return format(new JSONArray(str));
            } else {
                return format(new JSONObject(str));
            }
        } catch (Exception e) {
            return str;
        }
    }

    public static String format(Object json) throws JSONException {
        JsonVisitor visitor = new JsonVisitor(4, ' ');
        visitor.visit(json, 0);
        return visitor.toString();
    }

    private static class JsonVisitor {
        private final StringBuilder builder = new StringBuilder();
        private final char indentationChar;
        private final int indentationSize;

        public JsonVisitor(int indentationSize, char indentationChar) {
            this.indentationSize = indentationSize;
            this.indentationChar = indentationChar;
        }

        /**
         * Dispatches on runtime type; numbers, booleans and other values are written through
         * String.valueOf.
         */
        private void visit(Object json, final int level) throws JSONException {
            if (json instanceof JSONArray) {
                visit((JSONArray) json, level);
            } else if (json instanceof JSONObject) {
                visit((JSONObject) json, level);
            } else if (json instanceof String) {
                write("\"" + (String) json + "\"", level);
            } else {
                write(String.valueOf(json), level);
            }
        }

        /**
         * Brackets sit at the array's level and items one level deeper, with each separating comma
         * on its own line, e.g. [1,2] at level 0 gives "[", "    1", "    ,", "    2", "]".
         */
        private void visit(JSONArray jsonArray, final int level) throws JSONException {
            final int length = jsonArray.length();
            if (length == 0) {
                write("[]", level);
                return;
            }
            write("[", level);
            for (int index = 0; index < length; index++) {
                visit(jsonArray.get(index), level + 1);
                if (index != (length - 1)) {
                    write(",", level + 1);
                }
            }
            write("]", level);
        }

        /**
         * Keys are written in the order the object's key iterator returns them.
         */
        private void visit(JSONObject jsonObject, final int level) throws JSONException {
            final int length = jsonObject.length();
            if (length == 0) {
                write("{}", level);
                return;
            }
            write("{", level);
            final Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object nextJsonElement = jsonObject.get(key);
                // A nested object or array puts the key on its own line and the container's
                // opening bracket on the next line at the same indent.
                if (nextJsonElement instanceof JSONObject || nextJsonElement instanceof JSONArray) {
                    write("\"" + key + "\" :", level + 1);
                    visit(nextJsonElement, level + 1);
                    if (keys.hasNext()) {
                        write(",", level + 1);
                    }
                } else {
                    if (nextJsonElement instanceof String) {
                        // Scalar members fit on one line, with a trailing comma only when another
                        // key follows.
                        write("\"" + key + "\" : \"" + nextJsonElement + "\"" + (keys.hasNext() ? "," : ""), level + 1);
                    } else {
                        write("\"" + key + "\" : " + nextJsonElement + "" + (keys.hasNext() ? "," : ""), level + 1);
                    }
                }
            }
            write("}", level);
        }

        /**
         * Every call writes one full line: level times the indent size of indent characters, the
         * text, then a newline, so the output always ends with a newline.
         */
        private void write(String string, int level) {
            for (int n = 0; n < (level * indentationSize); n++) {
                builder.append(indentationChar);
            }
            builder.append(string).append('\n');
        }

        @Override
        public String toString() {
            return builder.toString();
        }
    }
}
