/*
 * Problem factory, obtained through Problems.get, for an option key that is not among the possible
 * names and for a missing required parameter.
 */
package nz.org.telbero.engine.problem;

import java.util.List;

import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.Problems;

public interface GeneralProblems extends ProblemFactory {

    static GeneralProblems get() {
        return Problems.get(GeneralProblems.class);
    }

    Problem notAnOption(String key, String optionsName, List<String> possible);

    Problem parameterRequired(String name);
}
