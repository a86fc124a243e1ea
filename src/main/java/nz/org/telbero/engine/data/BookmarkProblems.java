/*
 * Bookmark problems, created by the instance that Problems.get returns for this interface.
 */
package nz.org.telbero.engine.data;

import nz.org.telbero.engine.problem.ProblemFactory;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.Problems;

public interface BookmarkProblems extends ProblemFactory {

    static BookmarkProblems get() {
        return Problems.get(BookmarkProblems.class);
    }

    Problem noFeatureLayers();
}
