/*
 * Provides the base-10 logarithm as an overloaded maths function: floating and integer inputs each
 * get an implementation, and both return floating results.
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

public class Log10 extends BaseMathsFunction implements OverloadedFunction {

    public Log10() {
        description = "Returns the base-10 logarithm of the given value";
    }

    public static final TelberoFunction DOUBLE_IMPL = new UnaryFunction(Types.FLOATING, Types.FLOATING,
            d -> Math.log10(d));
    /**
     * The long is widened to double before Math.log10, so 1000 gives 3.0; zero gives negative
     * infinity and a negative value gives NaN.
     */
    public static final TelberoFunction LONG_IMPL = new UnaryFunction(Types.INTEGER, Types.FLOATING,
            i -> Math.log10(i.longValue()));

    @Override
    public List<TelberoFunction> getAlternatives() {
        return alternatives;
    }

    /**
     * The static implementations are set when the class loads, before this instance field reads
     * them.
     */
    private final List<TelberoFunction> alternatives = Arrays.asList(DOUBLE_IMPL, LONG_IMPL);

    @Override
    public List<Type> getArgumentTypes() {
        return argumentTypes;
    }

    /**
     * The declared signature takes and returns floating; integer input is covered by LONG_IMPL.
     */
    private final List<Type> argumentTypes = Arrays.asList(Types.FLOATING);

    private final Type returnType = Types.FLOATING;

    @Override
    public Type getReturnType() {
        return returnType;
    }
}
