package nz.org.telbero.rl.ast;

import java.util.List;

import nz.org.telbero.engine.problem.ProblemFactory;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.Problems;

public interface ExpressionProblems extends ProblemFactory {

    static ExpressionProblems get() {
        return Problems.get(ExpressionProblems.class);
    }

    /**
     * Text that could not be parsed as the given kind of thing, e.g. a type.
     */
    static Problem cannotParse(Class<?> parsingAs, String text) {
        return Problem.error("Could not parse '%s' as a %s", text, parsingAs.getSimpleName());
    }

    Problem lambdaArityError(Expression lambda, int given, int expected);

    Problem noSuchStructMember(String member, Type type);

    Problem noSuchFunction(String id);

    Problem parameterNotReplaced(String name);

    Problem notApplicable(String operator, List<Type> operandTypes);

    Problem failedToRealize(Expression expression, Type inputType);
}
