/*
 * Argument problems, obtained through the Problems lookup.
 */
package nz.org.telbero.engine;

import java.util.List;

import nz.org.telbero.engine.function.FunctionArgument;
import nz.org.telbero.engine.problem.ProblemFactory;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.Problems;

/**
 * Problems with the arguments given to a function.
 */
public interface ArgsProblems extends ProblemFactory {

    static ArgsProblems get() {
        return Problems.get(ArgsProblems.class);
    }

    /**
     * Takes the name and expected type from the declared argument, so callers only pass the type
     * they found.
     */
    static Problem mismatch(FunctionArgument expected, Type given) {
        return get().argumentTypeMismatch(expected.getName(), expected.getType(), given);
    }

    Problem wrongNumber(int expected, int given);

    Problem argumentTypeMismatch(String argument, Type expected, Type given);

    Problem noAlternative(String function, List<Type> given);
}
