/*
 * Offers absolute value as an overloaded maths function with one floating and one integer
 * implementation, each giving a result of the same number type as its input.
 */
package nz.org.telbero.engine.function.maths;

import java.util.Arrays;
import java.util.List;

import nz.org.telbero.engine.function.BaseMathsFunction;
import nz.org.telbero.engine.function.OverloadedFunction;
import nz.org.telbero.engine.function.TelberoFunction;
import nz.org.telbero.engine.function.UnaryFunction;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.engine.types.Types;

public class Abs extends BaseMathsFunction implements OverloadedFunction {

    public Abs() {
        description = "Gives the absolute value of a number";
    }

    /**
     * The input Number is converted to double first, so -2.5 gives 2.5.
     */
    public static final TelberoFunction ABS_DOUBLE = new UnaryFunction(Types.FLOATING, Types.FLOATING,
            i -> Math.abs(i.doubleValue()));
    /**
     * Works on long values; as with Math.abs, Long.MIN_VALUE has no positive long counterpart and
     * comes back unchanged.
     */
    public static final TelberoFunction ABS_LONG = new UnaryFunction(Types.INTEGER, Types.INTEGER,
            i -> Math.abs(i.longValue()));

    @Override
    public List<TelberoFunction> getAlternatives() {
        return Arrays.asList(ABS_DOUBLE, ABS_LONG);
    }

    /**
     * The declared one-argument signature is floating, while getAlternatives supplies the per-type
     * versions.
     */
    private final List<Type> argumentTypes = Arrays.asList(Types.FLOATING);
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
