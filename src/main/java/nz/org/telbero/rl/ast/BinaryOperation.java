package nz.org.telbero.rl.ast;

import java.util.Optional;

import lombok.Value;
import nz.org.telbero.dsl.Token;
import nz.org.telbero.engine.util.Pair;

/**
 * Arithmetic, a comparison, and or or. The operator token's type says which.
 */
@Value
public class BinaryOperation implements Expression {
    Expression lhs;
    Token operator;
    Expression rhs;

    @Override
    public <R, D> R accept(ExpressionVisitor<R, D> visitor, D data) {
        return visitor.visit(this, data);
    }

    @Override
    public String toSource() {
        return lhs.toSource() + " " + operator.value + " " + rhs.toSource();
    }

    @Override
    public Optional<Pair<Token, Token>> getBoundary() {
        return Expression.span(lhs, rhs);
    }

    @Override
    public String toString() {
        return toSource();
    }
}
