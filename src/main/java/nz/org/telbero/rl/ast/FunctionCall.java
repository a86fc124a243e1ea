package nz.org.telbero.rl.ast;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Value;
import nz.org.telbero.dsl.Token;
import nz.org.telbero.engine.Tuple;
import nz.org.telbero.engine.rl.RealizationContext;
import nz.org.telbero.engine.types.Struct;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.engine.util.Pair;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.Problems;
import nz.org.telbero.problem.ResultOrProblems;
import nz.org.telbero.problem.StandardCodes;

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

        /**
         * The value of the argument, which may read nothing from any input, as the Java class
         * asked for; its type must be of the kind expected, e.g. a struct.
         */
        public <T> ResultOrProblems<T> evaluateConstant(RealizationContext context, Class<T> javaType, Type expected) {
            Struct nothing = Struct.builder().build();
            return context.getExpressionRealizer().realize(nothing, expression).flatMap(realized ->
                    realized.getResultType().find(expected.getClass()).isPresent()
                            ? ResultOrProblems.of(javaType.cast(realized.evaluate(new Tuple(nothing))))
                            : ResultOrProblems.failed(Problems.foundWith(expression,
                                    Problem.error(StandardCodes.TYPE_MISMATCH, expected, realized.getResultType()))));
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
