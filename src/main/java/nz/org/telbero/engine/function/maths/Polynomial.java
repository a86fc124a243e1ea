/*
 * Evaluates a polynomial at x from a list of coefficients, using Commons Math.
 */
package nz.org.telbero.engine.function.maths;

import java.util.List;

import nz.org.telbero.engine.function.ArgumentList;
import nz.org.telbero.engine.function.BaseMathsFunction;
import nz.org.telbero.engine.types.RSList;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.engine.types.Types;

import org.apache.commons.math3.analysis.polynomials.PolynomialFunction;

public class Polynomial extends BaseMathsFunction {

    public Polynomial() {
        description = "";
    }

    @Override
    public Object call(List<Object> args) {
        List<?> coefficientList = (List<?>) args.get(1);
        // Each element is read as a Number and converted to double, so integer and floating
        // coefficients both work.
        double[] coefficients = new double[coefficientList.size()];
        for (int i = 0; i < coefficients.length; i++) {
            coefficients[i] = ((Number) coefficientList.get(i)).doubleValue();
        }

        Double x = (Double) args.get(0);

        // The first coefficient is the constant term: coefficients 1, 2, 3 at x 2 give 1 + 2·2 +
        // 3·4 = 17. PolynomialFunction rejects an empty list with an exception.
        return new PolynomialFunction(coefficients).value(x);
    }

    /**
     * x comes first and the coefficient list second, matching the indexes read in call.
     */
    private final ArgumentList arguments = ArgumentList.create("x", Types.FLOATING, "c", RSList.create(Types.FLOATING));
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
