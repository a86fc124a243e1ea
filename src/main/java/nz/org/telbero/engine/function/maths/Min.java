/*
 * Picks the smaller of two numbers, with one implementation per pairing of Double and Long
 * arguments. It also supplies an aggregation that reduces many values to their minimum through a
 * pairwise expression.
 */
package nz.org.telbero.engine.function.maths;

import java.util.Arrays;
import java.util.List;

import nz.org.telbero.engine.function.BinaryFunction;
import nz.org.telbero.engine.function.ExpressionAggregationFunction;
import nz.org.telbero.engine.function.TelberoFunction;
import nz.org.telbero.engine.rl.agg.AggregationFunction;
import nz.org.telbero.engine.types.Types;

public class Min extends OverloadedAggregatingMathsFunction {

    /**
     * Each reduce step keeps l only when it is strictly less, so on a tie r is kept: l 4 and r 4
     * returns r.
     */
    private static final AggregationFunction AGG_FUNCTION = ExpressionAggregationFunction.builder()
            .reduce("(l, r) -> if_then_else(l < r, l, r)").build();

    public Min() {
        super(AGG_FUNCTION);
    }

    @Override
    public List<TelberoFunction> getAlternatives() {
        return alternatives;
    }

    /**
     * Only the Long and Long pairing stays INTEGER; any Double makes the result FLOATING, with the
     * long widened, so 2.5 and 3 give 2.5.
     */
    private final List<TelberoFunction> alternatives = Arrays.asList(
            new BinaryFunction(Double.class, Double.class, Types.FLOATING,
                    (l, r) -> Math.min(l.doubleValue(), r.doubleValue())),

            new BinaryFunction(Long.class, Long.class, Types.INTEGER, (l, r) -> Math.min(l.longValue(), r.longValue())),
            new BinaryFunction(Double.class, Long.class, Types.FLOATING,
                    (l, r) -> Math.min(l.doubleValue(), r.longValue())),
            new BinaryFunction(Long.class, Double.class, Types.FLOATING,
                    (l, r) -> Math.min(l.longValue(), r.doubleValue())));

}
