package nz.org.telbero.dsl;

/**
 * A kind of token. Token types are enum constants, tried by the lexer in declaration order.
 */
public interface TokenType {

    LexingMatcher matcher();

    /**
     * Whitespace tokens are skipped by the lexer.
     */
    boolean isWhitespace();
}
