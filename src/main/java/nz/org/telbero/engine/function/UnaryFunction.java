/*
 * Wraps a one-argument numeric lambda as a function. The declared argument and return types are
 * stored as given and reported unchanged, while call always hands the body a double.
 */
package nz.org.telbero.engine.function;

import java.util.List;
import java.util.function.Function;

import nz.org.telbero.engine.types.Type;

/**
 * A function of one number. Its body takes a Double, so an integer argument is converted first.
 */
public class UnaryFunction implements TelberoFunction {

    private final Type argumentType;
    private final Type returnType;
    private final Function<Double, Object> body;

    public UnaryFunction(Type argumentType, Type returnType, Function<Double, Object> body) {
        this.argumentType = argumentType;
        this.returnType = returnType;
        this.body = body;
    }

    @Override
    public Object call(List<Object> args) {
        // The argument must be a Number. A Long such as 3 becomes 3.0, null throws
        // NullPointerException, and a non-number throws ClassCastException.
        return body.apply(((Number) args.get(0)).doubleValue());
    }

    @Override
    public List<Type> getArgumentTypes() {
        return List.of(argumentType);
    }

    @Override
    public Type getReturnType() {
        return returnType;
    }
}
