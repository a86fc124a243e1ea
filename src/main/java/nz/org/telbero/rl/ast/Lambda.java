package nz.org.telbero.rl.ast;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Value;
import nz.org.telbero.dsl.Token;
import nz.org.telbero.engine.util.Pair;

/**
 * A lambda, x -> x > 1 or (l, r) -> l + r. start is its first token, the lone argument or the
 * opening bracket.
 */
@Value
public class Lambda implements Expression {
    @EqualsAndHashCode.Exclude
    Token start;
    List<Token> args;
    Expression expression;

    public List<String> getArgNames() {
        return args.stream().map(Token::getValue).toList();
    }

    @Override
    public <R, D> R accept(ExpressionVisitor<R, D> visitor, D data) {
        return visitor.visit(this, data);
    }

    @Override
    public String toSource() {
        String names = getArgNames().stream().collect(Collectors.joining(", "));
        return (args.size() == 1 ? names : "(" + names + ")") + " -> " + expression.toSource();
    }

    @Override
    public Optional<Pair<Token, Token>> getBoundary() {
        return Expression.span(start, expression);
    }

    @Override
    public String toString() {
        return toSource();
    }
}
