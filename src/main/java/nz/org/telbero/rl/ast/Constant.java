package nz.org.telbero.rl.ast;

import java.util.Optional;

import lombok.Value;
import nz.org.telbero.dsl.Token;
import nz.org.telbero.engine.util.Pair;
import nz.org.telbero.rl.TokenTypes;

/**
 * An integer, decimal or text constant.
 */
@Value
public class Constant implements Expression {
    Token token;

    /**
     * A Long for an integer, a Double for a decimal, a String for text.
     */
    public Object getValue() {
        return switch ((TokenTypes) token.type) {
            case INTEGER -> Long.valueOf(token.value);
            case DECIMAL -> Double.valueOf(token.value);
            default -> token.value;
        };
    }

    @Override
    public <R, D> R accept(ExpressionVisitor<R, D> visitor, D data) {
        return visitor.visit(this, data);
    }

    @Override
    public String toSource() {
        return token.type == TokenTypes.STRING ? quote(token.value, '\'') : token.value;
    }

    @Override
    public Optional<Pair<Token, Token>> getBoundary() {
        return Expression.span(token, token);
    }

    @Override
    public String toString() {
        return toSource();
    }

    static String quote(String text, char quote) {
        return quote + text.replace("\\", "\\\\").replace(String.valueOf(quote), "\\" + quote) + quote;
    }
}
