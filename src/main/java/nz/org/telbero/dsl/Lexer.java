package nz.org.telbero.dsl;

import java.util.Arrays;
import java.util.List;

import lombok.Value;
import nz.org.telbero.problem.Problem;

/**
 * Splits source text into tokens on demand. At each position the token types are tried in their
 * enum's declaration order and the first match wins; whitespace types are skipped. At the end of
 * the input the EOF type is given, before any matcher runs.
 */
public class Lexer<T extends Enum<T> & TokenType> {

    /**
     * The token types of a language: the enum, its EOF type, and the types that end lines.
     */
    @Value
    public static class Tokens<T> {
        Class<T> tokenEnum;
        T eofType;
        List<T> newlineTypes;
    }

    private final Tokens<T> tokens;
    private final String source;
    private final List<T> types;
    private final List<LexingMatcher> matchers;
    private int position = 0;
    private Token peeked;

    public Lexer(Tokens<T> tokens, String source) {
        this.tokens = tokens;
        this.source = source;
        this.types = Arrays.asList(tokens.getTokenEnum().getEnumConstants());
        this.matchers = types.stream().map(TokenType::matcher).toList();
    }

    public boolean isEOF() {
        return peekType() == tokens.getEofType();
    }

    public Token peek() {
        if (peeked == null) {
            peeked = lex();
        }
        return peeked;
    }

    @SuppressWarnings("unchecked")
    public T peekType() {
        return (T) peek().type;
    }

    public Token next() {
        Token token = peek();
        peeked = null;
        return token;
    }

    /**
     * The next token, which must be of one of the types given.
     */
    @SafeVarargs
    public final Token expect(T... expected) {
        Token token = next();
        if (!Arrays.asList(expected).contains(token.type)) {
            throw new ParseException(Problem.error(ProblemCodes.UNEXPECTED_TOKEN, token, Arrays.asList(expected)));
        }
        return token;
    }

    /**
     * Makes the given token, which this lexer gave earlier, the next one again.
     */
    public void rewind(Token token) {
        position = token.begin;
        peeked = null;
    }

    private Token lex() {
        while (position < source.length()) {
            Token token = null;
            for (int i = 0; i < types.size() && token == null; i++) {
                token = matchers.get(i).match(types.get(i), source, position);
                if (token != null && token.end <= position) {
                    token = null;
                }
            }
            if (token == null) {
                Token bad = new Token(tokens.getEofType(), source, position, position + 1, "");
                throw new LexerException(Problem.error(ProblemCodes.UNEXPECTED_CHARACTER,
                        bad.rawValue(), bad.getLocation()));
            }
            position = token.end;
            if (!token.type.isWhitespace()) {
                return token;
            }
        }
        return new Token(tokens.getEofType(), source, position, position, "");
    }
}
