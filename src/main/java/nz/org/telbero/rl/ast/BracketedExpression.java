package nz.org.telbero.rl.ast;

import java.util.Optional;

import lombok.Value;
import nz.org.telbero.dsl.Token;
import nz.org.telbero.engine.util.Pair;

/**
 * An expression in round brackets.
 */
@Value
public class BracketedExpression implements Expression {
    Token open;
    Expression expression;
    Token close;

    @Override
    public <R, D> R accept(ExpressionVisitor<R, D> visitor, D data) {
        return visitor.visit(this, data);
    }

    @Override
    public String toSource() {
        return "(" + expression.toSource() + ")";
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
