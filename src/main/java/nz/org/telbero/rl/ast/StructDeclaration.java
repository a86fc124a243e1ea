/*
 * Holds a parsed struct literal as its opening and closing tokens plus its key and value members
 * in source order. It turns itself back into source text and hands itself to expression visitors
 * through accept. Its source boundary runs from the open token to the close token.
 */
package nz.org.telbero.rl.ast;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Value;
import nz.org.telbero.dsl.Token;
import nz.org.telbero.engine.util.Pair;
import nz.org.telbero.rl.TokenTypes;

/**
 * A struct, {a: 1, b: 'x'}, with its members in order.
 */
@Value
public class StructDeclaration implements Expression {
    Token open;
    List<Member> members;
    Token close;

    @Value
    public static class Member {
        Token key;
        Expression value;

        public String getName() {
            return key.value;
        }
    }

    @Override
    public <R, D> R accept(ExpressionVisitor<R, D> visitor, D data) {
        return visitor.visit(this, data);
    }

    @Override
    public String toSource() {
        // The text is rebuilt from the members alone, so spacing and layout between the open and
        // close tokens are not kept. A key whose token type is QUOTED_IDENTIFIER goes through
        // Constant.quote with a double quote, and any other key is written as its raw token text.
        // Members are joined with ", ", so {a: 1, b: 'x'} comes back as "{a: 1, b: 'x'}".
        return "{" + members.stream()
                .map(m -> (m.key.type == TokenTypes.QUOTED_IDENTIFIER ? Constant.quote(m.key.value, '"') : m.key.value)
                        + ": " + m.value.toSource())
                .collect(Collectors.joining(", ")) + "}";
    }

    @Override
    public Optional<Pair<Token, Token>> getBoundary() {
        return Expression.span(open, close);
    }

    @Override
    public String toString() {
        return toSource();
    }
}
