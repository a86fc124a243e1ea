package nz.org.telbero.dsl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches one token of the given type at a position in the source, or gives null.
 */
@FunctionalInterface
public interface TokenMatcher {

    Token match(TokenType type, String source, int position);

    static TokenMatcher forChar(char c) {
        return forString(String.valueOf(c));
    }

    static TokenMatcher forString(String literal) {
        return (type, source, position) -> source.startsWith(literal, position)
                ? new Token(type, source, position, position + literal.length(), literal) : null;
    }

    /**
     * The pattern must match from the position on; "^" anchors there too. The value is the first
     * group when the pattern has one, else the whole match.
     */
    static TokenMatcher forPattern(Pattern pattern) {
        return (type, source, position) -> {
            Matcher m = pattern.matcher(source).region(position, source.length());
            if (!m.lookingAt()) {
                return null;
            }
            String value = m.groupCount() > 0 && m.group(1) != null ? m.group(1) : m.group();
            return new Token(type, source, position, m.end(), value);
        };
    }

    /**
     * Text between two quote characters, where a backslash escapes the next character. The value
     * is the text without its quotes and escapes. An unterminated string gives no match.
     */
    static TokenMatcher forQuotedString(char quote) {
        return (type, source, position) -> {
            if (source.charAt(position) != quote) {
                return null;
            }
            StringBuilder value = new StringBuilder();
            for (int i = position + 1; i < source.length(); i++) {
                char c = source.charAt(i);
                if (c == quote) {
                    return new Token(type, source, position, i + 1, value.toString());
                }
                if (c == '\\' && i + 1 < source.length()) {
                    c = source.charAt(++i);
                }
                value.append(c);
            }
            return null;
        };
    }

    /**
     * From the prefix to the end of the line, not including the line break.
     */
    static TokenMatcher forLineComment(String prefix) {
        return (type, source, position) -> {
            if (!source.startsWith(prefix, position)) {
                return null;
            }
            int end = source.indexOf('\n', position);
            end = end < 0 ? source.length() : end;
            return new Token(type, source, position, end, source.substring(position + prefix.length(), end));
        };
    }
}
