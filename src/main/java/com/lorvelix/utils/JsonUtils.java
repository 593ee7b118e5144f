/*
 * Two text passes that make JSON logs readable: decodeUnicode turns escapes back into characters,
 * and formatJson re-indents the text. formatJson tracks the nesting depth and whether the scan is
 * inside a string. Neither method parses JSON, so malformed input is processed without error.
 */
package com.lorvelix.utils;

/**
 * Text helpers for logging JSON: \\uXXXX escapes decoded, and indentation.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * Turns each \\uXXXX escape into its character; other text stays as it is.
     */
    public static String decodeUnicode(String text) {
        if (text == null || text.indexOf("\\u") < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\\' && i + 5 < text.length() && text.charAt(i + 1) == 'u') {
                try {
                    sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                } catch (NumberFormatException ignore) {
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /**
     * Indents JSON text by nesting, four spaces a level; strings are copied as they are.
     */
    public static String formatJson(String json) {
        if (json == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int level = 0;
        boolean inString = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            // Inside a string every character is copied. A backslash also copies the character
            // after it, so an escaped quote doesn't end the string.
            if (inString) {
                sb.append(c);
                if (c == '\\' && i + 1 < json.length()) {
                    sb.append(json.charAt(++i));
                } else if (c == '"') {
                    inString = false;
                }
                continue;
            }
            switch (c) {
                case '"':
                    inString = true;
                    sb.append(c);
                    break;
                case '{':
                case '[':
                    sb.append(c);
                    // {"a":[1,2]} becomes six lines: {, then "a": [ at four spaces, then 1, and 2
                    // at eight spaces, then ] at four spaces, then } at column zero.
                    newLine(sb, ++level);
                    break;
                case '}':
                case ']':
                    // The level is lowered before the line break so the closer lines up with its
                    // opener. An extra closer makes the level negative, which simply adds no
                    // indent.
                    newLine(sb, --level);
                    sb.append(c);
                    break;
                case ',':
                    sb.append(c);
                    newLine(sb, level);
                    break;
                case ':':
                    sb.append(": ");
                    break;
                default:
                    // Whitespace outside strings is dropped, so any existing indentation is
                    // replaced rather than added to.
                    if (!Character.isWhitespace(c)) {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Starts a new line indented four spaces per level.
     */
    private static void newLine(StringBuilder sb, int level) {
        sb.append('\n');
        for (int i = 0; i < level; i++) {
            sb.append("    ");
        }
    }
}
