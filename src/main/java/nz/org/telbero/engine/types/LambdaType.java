package nz.org.telbero.engine.types;

import java.util.List;

import lombok.EqualsAndHashCode;
import nz.org.telbero.engine.rl.ScopedLambdaExpression;

/**
 * Declares a lambda argument of a function, naming the arguments the lambda is given. A call
 * passes a lambda, whose type is a {@link ScopedLambdaType}.
 */
@EqualsAndHashCode
public class LambdaType implements Type {

    private final List<String> argNames;

    public LambdaType(String... argNames) {
        this.argNames = List.of(argNames);
    }

    @Override
    public Class<?> internalType() {
        return ScopedLambdaExpression.class;
    }

    @Override
    public String toString() {
        return "lambda(" + String.join(", ", argNames) + ")";
    }
}
