package nz.org.telbero.rl.ast;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Value;
import nz.org.telbero.dsl.Token;
import nz.org.telbero.engine.util.Pair;

/**
 * A call such as f(x, name: y). Arguments keep their order; a keyword argument has a name.
 */
@Value
public class FunctionCall implements Expression {
    Token identifier;
    List<Argument> arguments;
    Token close;

    @Value
    public static class Argument {
        Optional<Token> keyword;
        Expression expression;

        public Optional<String> getName() {
            return keyword.map(Token::getValue);
        }

        public String toSource() {
            return keyword.map(k -> k.value + ": ").orElse("") + expression.toSource();
        }
    }

    public String getFunctionName() {
        return identifier.value;
    }

    @Override
    public <R, D> R accept(ExpressionVisitor<R, D> visitor, D data) {
        return visitor.visit(this, data);
    }

    @Override
    public String toSource() {
        return identifier.value + "(" + arguments.stream().map(Argument::toSource).collect(Collectors.joining(", ")) + ")";
    }

    @Override
    public Optional<Pair<Token, Token>> getBoundary() {
        return Expression.span(identifier, close);
    }

    @Override
    public String toString() {
        return toSource();
    }
}
