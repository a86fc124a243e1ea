package nz.org.telbero.rl.ast;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Value;
import nz.org.telbero.dsl.Token;
import nz.org.telbero.engine.util.Pair;

/**
 * A list, [1, 2]. [] is the empty list.
 */
@Value
public class ListDeclaration implements Expression {
    Token open;
    List<Expression> elements;
    Token close;

    @Override
    public <R, D> R accept(ExpressionVisitor<R, D> visitor, D data) {
        return visitor.visit(this, data);
    }

    @Override
    public String toSource() {
        return "[" + elements.stream().map(Expression::toSource).collect(Collectors.joining(", ")) + "]";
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
