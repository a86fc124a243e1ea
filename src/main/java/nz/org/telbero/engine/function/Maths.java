package nz.org.telbero.engine.function;

import java.util.Collections;
import java.util.List;

import nz.org.telbero.engine.function.maths.NormalCurveFunction;
import nz.org.telbero.engine.function.maths.Polynomial;
import nz.org.telbero.engine.function.maths.Pow;
import nz.org.telbero.engine.types.Types;

/**
 * The maths functions the filter factory names.
 */
public final class Maths {

    private Maths() {
    }

    public static TelberoFunction newPower() {
        return new Pow();
    }

    /**
     * A polynomial in x of the given number of coefficients, each its own argument after x, lowest
     * degree first.
     */
    public static TelberoFunction newPolynomial(int coefficients) {
        Polynomial polynomial = new Polynomial();
        return TelberoFunction.create(polynomial, Collections.nCopies(coefficients + 1, Types.FLOATING), Types.FLOATING,
                args -> {
                    List<Object> values = args.asList();
                    return polynomial.call(List.of(values.get(0), values.subList(1, values.size())));
                });
    }

    public static NormalCurveFunction newCumulativeNormalDistribution() {
        return new NormalCurveFunction("cumulative_normal_distribution", (dist, x) -> dist.cumulativeProbability(x));
    }

    /**
     * A log-normal variable is at most x when its logarithm is at most ln x.
     */
    public static NormalCurveFunction newCumulativeLogNormalDistribution() {
        return new NormalCurveFunction("cumulative_log_normal_distribution",
                (dist, x) -> dist.cumulativeProbability(Math.log(x)));
    }
}
