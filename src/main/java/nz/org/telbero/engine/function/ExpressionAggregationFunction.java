package nz.org.telbero.engine.function;

import nz.org.telbero.engine.rl.agg.AggregationFunction;
import nz.org.telbero.rl.ExpressionParser;
import nz.org.telbero.rl.ast.Expression;

/**
 * An aggregation written in the expression language: reduce is a lambda of two values that gives
 * their combination, e.g. (l, r) -> if_then_else(l > r, l, r).
 */
public class ExpressionAggregationFunction implements AggregationFunction {

    private final Expression reduce;

    private ExpressionAggregationFunction(Expression reduce) {
        this.reduce = reduce;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Expression reduce;

        public Builder reduce(String source) {
            this.reduce = ExpressionParser.INSTANCE.parse(source);
            return this;
        }

        public ExpressionAggregationFunction build() {
            return new ExpressionAggregationFunction(reduce);
        }
    }
}
