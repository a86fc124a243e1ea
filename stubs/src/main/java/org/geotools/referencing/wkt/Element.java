// Stands in for GeoTools: a WKT element, KEYWORD[value, ...]. Each value is a nested element or
// the text of a quoted string (quotes kept), a number or a word such as EAST.
package org.geotools.referencing.wkt;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public record Element(String keyword, List<Object> values) {
    /**
     * Only square brackets delimit elements here, so WKT using parentheses fails to parse, though
     * GeoTools' parser accepts both.
     */
    private static final Pattern TOKEN = Pattern.compile("\\s*(\"(?:[^\"]|\"\")*\"|[^\\s\\[\\],\"]+|[\\[\\],])\\s*");

    /** Throws IllegalArgumentException on text that is not one WKT element. */
    public static Element parse(String text) {
        Deque<String> tokens = new ArrayDeque<>();
        Matcher matcher = TOKEN.matcher(text);
        int end = 0;
        while (matcher.find() && matcher.start() == end) {
            tokens.add(matcher.group(1));
            end = matcher.end();
        }
        if (end < text.length()) {
            throw new IllegalArgumentException("Unreadable WKT at character " + end + ": " + text);
        }
        String keyword = take(tokens);
        if (!"[".equals(tokens.poll())) {
            throw new IllegalArgumentException("WKT must start with KEYWORD[: " + text);
        }
        Element element = element(keyword, tokens);
        if (!tokens.isEmpty()) {
            throw new IllegalArgumentException("Unexpected " + tokens.peek() + " after the WKT element: " + text);
        }
        return element;
    }

    private static Element element(String keyword, Deque<String> tokens) {
        List<Object> values = new ArrayList<>();
        String separator;
        do {
            String token = take(tokens);
            if ("[".equals(tokens.peek())) {
                tokens.poll();
                values.add(element(token, tokens));
            } else {
                // Numbers stay as their text, so 0 and 0.0 are different values here, whereas
                // GeoTools' parser reads them as numbers.
                values.add(token);
            }
            separator = tokens.poll();
        } while (",".equals(separator));
        if (!"]".equals(separator)) {
            throw new IllegalArgumentException("Missing ] in " + keyword);
        }
        return new Element(keyword, values);
    }

    private static String take(Deque<String> tokens) {
        String token = tokens.poll();
        if (token == null || token.matches("[\\[\\],]")) {
            throw new IllegalArgumentException("A WKT value is missing before " + (token == null ? "the end" : token));
        }
        return token;
    }

    public String format(int indentation) {
        StringBuilder out = new StringBuilder();
        format(out, indentation, 1);
        return out.toString();
    }

    private void format(StringBuilder out, int indentation, int depth) {
        out.append(keyword).append('[');
        for (int i = 0; i < values.size(); i++) {
            Object value = values.get(i);
            if (i > 0) {
                out.append(',');
            }
            if (value instanceof Element element) {
                out.append(indentation > 0 ? "\n" + " ".repeat(indentation * depth) : i > 0 ? " " : "");
                element.format(out, indentation, depth + 1);
            } else {
                out.append(i > 0 ? " " : "").append(value);
            }
        }
        out.append(']');
    }
}
