/*
 * Problem factory, obtained through Problems.get, for a resource location that does not exist or
 * cannot be read.
 */
package nz.org.telbero.engine.resource;

import java.net.URI;

import nz.org.telbero.engine.problem.ProblemFactory;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.Problems;

public interface ResourceProblems extends ProblemFactory {

    static ResourceProblems get() {
        return Problems.get(ResourceProblems.class);
    }

    Problem notFound(URI location);

    Problem readAccessDenied(URI location);
}
