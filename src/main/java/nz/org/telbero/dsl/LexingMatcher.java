package nz.org.telbero.dsl;

/**
 * The matcher the lexer calls.
 */
@FunctionalInterface
public interface LexingMatcher {

    Token match(TokenType type, String source, int position);

    /**
     * Nothing is matched at the end of the input, where the lexer gives EOF itself, so a matcher
     * never sees a position past the last character.
     */
    static LexingMatcher wrap(TokenMatcher matcher) {
        return (type, source, position) -> position < source.length() ? matcher.match(type, source, position) : null;
    }
}
