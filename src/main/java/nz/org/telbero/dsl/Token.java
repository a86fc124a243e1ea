package nz.org.telbero.dsl;

import java.util.Objects;

/**
 * A piece of source text. value is the cleaned text the matcher gave (e.g. without quotes), while
 * rawValue() is the exact slice of the source. Tokens are equal when their type and value are, so
 * trees parsed from differently spaced text compare equal.
 */
public class Token {
    public final TokenType type;
    public final String source;
    public final int begin;
    public final int end;
    public final String value;

    public Token(TokenType type, String source, int begin, int end, String value) {
        this.type = type;
        this.source = source;
        this.begin = begin;
        this.end = end;
        this.value = value;
    }

    /**
     * A token that is its own source.
     */
    public static Token token(TokenType type, String value) {
        return new Token(type, value, 0, value.length(), value);
    }

    public String getValue() {
        return value;
    }

    public String rawValue() {
        return source.substring(begin, end);
    }

    public SourceLocation getLocation() {
        int lineStart = source.lastIndexOf('\n', begin - 1) + 1;
        int line = (int) source.substring(0, lineStart).chars().filter(c -> c == '\n').count() + 1;
        return new SourceLocation(line, begin - lineStart + 1);
    }

    /**
     * True when this token starts in a column further right than the other's.
     */
    public boolean moreIndented(Token other) {
        return getLocation().getColumn() > other.getLocation().getColumn();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Token t && t.type == type && Objects.equals(t.value, value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, value);
    }

    @Override
    public String toString() {
        return "'" + rawValue() + "' at " + getLocation();
    }
}
