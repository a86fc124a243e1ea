package nz.org.telbero.defaults.interp;

import nz.org.telbero.engine.rl.RealizedExpression;
import nz.org.telbero.engine.types.Type;

/**
 * The type of a function that is continuous over some dimensions, whose values come from an
 * expression.
 */
abstract class ContinuousFunctionType {

    private final int dimensions;
    private final RealizedExpression valueExpression;
    private final Type returnType;

    ContinuousFunctionType(int dimensions, RealizedExpression valueExpression, Type returnType) {
        this.dimensions = dimensions;
        this.valueExpression = valueExpression;
        this.returnType = returnType;
    }
}
