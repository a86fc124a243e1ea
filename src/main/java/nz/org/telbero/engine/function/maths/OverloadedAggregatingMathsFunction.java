package nz.org.telbero.engine.function.maths;

import java.util.List;

import nz.org.telbero.engine.function.BaseMathsFunction;
import nz.org.telbero.engine.function.OverloadedFunction;
import nz.org.telbero.engine.rl.agg.AggregationFunction;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.engine.types.Types;

/**
 * A maths function of two numbers that can also aggregate many. Two floating arguments give a
 * floating result; the alternatives carry the other types.
 */
public abstract class OverloadedAggregatingMathsFunction extends BaseMathsFunction implements OverloadedFunction {

    private final AggregationFunction aggregationFunction;

    protected OverloadedAggregatingMathsFunction(AggregationFunction aggregationFunction) {
        this.aggregationFunction = aggregationFunction;
        this.description = getId() + " of two numbers";
    }

    @Override
    public List<Type> getArgumentTypes() {
        return List.of(Types.FLOATING, Types.FLOATING);
    }

    @Override
    public Type getReturnType() {
        return Types.FLOATING;
    }
}
