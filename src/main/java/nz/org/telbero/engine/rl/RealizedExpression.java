package nz.org.telbero.engine.rl;

import nz.org.telbero.engine.types.Type;
import nz.org.telbero.engine.types.Types;

/**
 * An expression ready to evaluate on inputs of the type it was realized for.
 */
public interface RealizedExpression {

    /**
     * Always true.
     */
    RealizedExpression TRUE = new RealizedExpression() {
        @Override
        public Type getResultType() {
            return Types.BOOLEAN;
        }

        @Override
        public Object evaluate(Object input) {
            return Boolean.TRUE;
        }

        @Override
        public String toString() {
            return "true";
        }
    };

    Type getResultType();

    Object evaluate(Object input);
}
