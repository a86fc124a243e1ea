package nz.org.telbero.engine.rl;

import nz.org.telbero.engine.types.Type;
import nz.org.telbero.problem.ResultOrProblems;
import nz.org.telbero.rl.ast.Expression;

/**
 * Type-checks an expression against the type of its input, giving something that evaluates it.
 */
public interface ExpressionRealizer {

    ResultOrProblems<RealizedExpression> realize(Type inputType, Expression expression);
}
