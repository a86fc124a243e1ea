package nz.org.telbero.engine.expr;

import nz.org.telbero.engine.types.Type;
import nz.org.telbero.problem.ResultOrProblems;

/**
 * An expression that can tell the type of its result for a given input type.
 */
public interface TypedExpression {

    ResultOrProblems<Type> evaluateType(Type sourceType);
}
