/*
 * Raises x to a power and offers four alternatives, one for each pairing of integer and floating
 * arguments. call converts both numbers to double and applies Math.pow.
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

public class Pow extends BaseMathsFunction implements OverloadedFunction {

    public Pow() {
        description = "Raise a number by a specific power";
    }

    @Override
    public Object call(List<Object> args) {
        Number base = (Number) args.get(0);
        Number exp = (Number) args.get(1);
        // The result is always a double, so 2 and 3 give 8.0. A zero exponent gives 1.0, and a
        // negative base with a fractional exponent gives NaN.
        return Math.pow(base.doubleValue(), exp.doubleValue());
    }

    @Override
    public List<TelberoFunction> getAlternatives() {
        return Arrays.asList(wrapping(Types.FLOATING, Types.FLOATING), wrapping(Types.FLOATING, Types.INTEGER),
                wrapping(Types.INTEGER, Types.FLOATING), wrapping(Types.INTEGER, Types.INTEGER));
    }

    /**
     * This is the declared floating signature; getAlternatives covers the integer combinations.
     */
    private final ArgumentList arguments = ArgumentList.create("x", Types.FLOATING, "exp", Types.FLOATING);
    @Override
    public ArgumentList getArguments() {
        return arguments;
    }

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
