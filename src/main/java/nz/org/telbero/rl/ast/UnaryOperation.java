/*
 * Holds a prefix operator token applied to one operand, as in -x. Its source text is the
 * operator's text directly followed by the operand's source, with no space between them. Its
 * boundary spans from the operator token to the end of the operand.
 */
package nz.org.telbero.rl.ast;

import java.util.Optional;

import lombok.Value;
import nz.org.telbero.dsl.Token;
import nz.org.telbero.engine.util.Pair;

/**
 * A negation, -x.
 */
@Value
public class UnaryOperation implements Expression {
    Token operator;
    Expression operand;

    @Override
    public <R, D> R accept(ExpressionVisitor<R, D> visitor, D data) {
        return visitor.visit(this, data);
    }

    @Override
    public String toSource() {
        return operator.value + operand.toSource();
    }

    @Override
    public Optional<Pair<Token, Token>> getBoundary() {
        return Expression.span(operator, operand);
    }

    @Override
    public String toString() {
        return toSource();
    }
}
