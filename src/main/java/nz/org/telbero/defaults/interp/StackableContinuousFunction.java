package nz.org.telbero.defaults.interp;

import nz.org.telbero.engine.rl.ScopedLambdaExpression;

/**
 * A continuous function's values, held in the array its type made. The lambda computes values not
 * yet held, until every value is.
 */
class StackableContinuousFunction {
    ScopedLambdaExpression lambda;
    Object values;
}
