package nz.org.telbero.rl.ast;

import java.util.Optional;

import nz.org.telbero.dsl.Token;
import nz.org.telbero.engine.util.Pair;

/**
 * A node of the expression language's syntax tree.
 */
public interface Expression {

    <R, D> R accept(ExpressionVisitor<R, D> visitor, D data);

    /**
     * Text that parses back to an equal expression.
     */
    String toSource();

    /**
     * The first and last tokens of this expression.
     */
    Optional<Pair<Token, Token>> getBoundary();

    static Optional<Pair<Token, Token>> span(Token first, Token last) {
        return Optional.of(Pair.of(first, last));
    }

    static Optional<Pair<Token, Token>> span(Token first, Expression last) {
        return last.getBoundary().map(b -> Pair.of(first, b.getRight()));
    }

    static Optional<Pair<Token, Token>> span(Expression first, Expression last) {
        return first.getBoundary().flatMap(f -> span(f.getLeft(), last));
    }
}
