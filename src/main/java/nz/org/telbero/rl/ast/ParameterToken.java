package nz.org.telbero.rl.ast;

import java.util.Optional;

import lombok.Value;
import nz.org.telbero.dsl.Token;
import nz.org.telbero.engine.util.Pair;

/**
 * A parameter, $name, to be replaced by a value before the expression is used. Parameters are
 * equal when their names are, wherever they stand.
 */
@Value
public class ParameterToken implements Expression {
    Token token;

    public String getName() {
        return token.value;
    }

    @Override
    public <R, D> R accept(ExpressionVisitor<R, D> visitor, D data) {
        return visitor.visit(this, data);
    }

    @Override
    public String toSource() {
        return "$" + token.value;
    }

    @Override
    public Optional<Pair<Token, Token>> getBoundary() {
        return Expression.span(token, token);
    }

    @Override
    public String toString() {
        return toSource();
    }
}
