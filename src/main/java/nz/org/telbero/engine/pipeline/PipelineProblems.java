/*
 * Problem factory for pipeline definitions, obtained through Problems.get. It makes problems for a
 * step name defined twice, with both locations, and for a link that leads back to a step already
 * seen.
 */
package nz.org.telbero.engine.pipeline;

import nz.org.telbero.dsl.SourceLocation;
import nz.org.telbero.engine.problem.ProblemFactory;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.Problems;

public interface PipelineProblems extends ProblemFactory {

    static PipelineProblems get() {
        return Problems.get(PipelineProblems.class);
    }

    Problem stepRedefinition(String name, SourceLocation first, SourceLocation duplicate);

    Problem cycleDetected(String linkSource, SourceLocation linkLocation, String targetSource,
            SourceLocation seenAt);
}
