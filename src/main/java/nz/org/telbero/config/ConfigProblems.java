/*
 * Configuration problems, obtained through the shared Problems lookup.
 */
package nz.org.telbero.config;

import java.net.URI;

import nz.org.telbero.engine.problem.ProblemFactory;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.Problems;

public interface ConfigProblems extends ProblemFactory {

    static ConfigProblems get() {
        return Problems.get(ConfigProblems.class);
    }

    /**
     * Only a warning: the first section with the name is kept.
     */
    default Problem duplicateSection(String name, URI first, URI duplicate) {
        // The format arguments come in the order duplicate then first, so the message names the
        // duplicate's location before the location that is kept.
        return Problem.warning("Section [%s] in %s is already defined in %s; the first one is kept",
                name, duplicate, first);
    }
}
