/*
 * Computes a logarithm of x, natural by default or to a given base, and offers it under six
 * argument-type combinations. call takes the natural log of x and, when a second argument is
 * present and non-null, divides by the natural log of the base.
 */
package nz.org.telbero.engine.function.maths;

import java.util.Arrays;
import java.util.List;

import nz.org.telbero.engine.function.ArgumentList;
import nz.org.telbero.engine.function.BaseMathsFunction;
import nz.org.telbero.engine.function.OverloadedFunction;
import nz.org.telbero.engine.function.TelberoFunction;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.engine.types.Types;

public class Log extends BaseMathsFunction implements OverloadedFunction {
    public Log() {
        description = "Return the logarithm of a number for a particular base, defaulting to natural log if none given";
    }

    @Override
    public Object call(List<Object> args) {
        Number x = (Number) args.get(0);
        double result = Math.log(x.doubleValue());

        // Single-argument alternatives pass only x, so the size check avoids reading an index that
        // isn't there; a null base also falls back to the natural log.
        Number base = (Number) (args.size() > 1 ? args.get(1) : null);
        if (base == null)
            return result;
        // Change of base: x 8 with base 2 gives ln 8 / ln 2 = 3.0. A base of 1 divides by zero,
        // giving an infinity, or NaN when x is 1.
        return result / Math.log(base.doubleValue());
    }

    @Override
    public List<TelberoFunction> getAlternatives() {
        return Arrays.asList(wrapping(Types.INTEGER, Types.INTEGER), wrapping(Types.INTEGER, Types.FLOATING),
                wrapping(Types.FLOATING, Types.INTEGER), wrapping(Types.FLOATING, Types.FLOATING),
                wrapping(Types.INTEGER), wrapping(Types.FLOATING));
    }

    private final ArgumentList arguments = ArgumentList.create("x", Types.FLOATING, "base", Types.FLOATING);
    @Override
    public ArgumentList getArguments() {
        return arguments;
    }

    /**
     * Field initializers run in declaration order, so arguments is already assigned when this one
     * runs.
     */
    private final List<Type> argumentTypes = getTypesFromArguments();
    @Override
    public List<Type> getArgumentTypes() {
        return argumentTypes;
    }

    private final Type returnType = Types.FLOATING;
    @Override
    public Type getReturnType() {
        return returnType;
    }

}
