package nz.org.telbero.engine.rl.agg;

/**
 * A function that combines many values into one.
 */
public interface AggregationFunction {
}
