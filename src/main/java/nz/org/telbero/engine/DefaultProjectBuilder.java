/*
 * Fills a new project's function set with the built-in functions.
 */
package nz.org.telbero.engine;

import java.util.List;

import nz.org.telbero.engine.function.IdentifiedFunction;
import nz.org.telbero.engine.function.Maths;
import nz.org.telbero.engine.function.lang.AppendList;
import nz.org.telbero.engine.function.lang.FilterList;
import nz.org.telbero.engine.function.lang.ListLength;
import nz.org.telbero.engine.function.maths.Abs;
import nz.org.telbero.engine.function.maths.Log;
import nz.org.telbero.engine.function.maths.Log10;
import nz.org.telbero.engine.function.maths.Max;
import nz.org.telbero.engine.function.maths.Min;
import nz.org.telbero.engine.function.maths.Polynomial;
import nz.org.telbero.engine.function.maths.Pow;
import nz.org.telbero.problem.ResultOrProblems;

/**
 * Sets up a new project: its function set gets the built-in functions.
 */
public class DefaultProjectBuilder {

    public ResultOrProblems<Project> init(DefaultProject project) {
        // The three list functions are named here as append, filter and length, which are the
        // names expressions call them by, as filter and length do in the example. The other
        // functions are added as constructed.
        List<IdentifiedFunction> builtIn = List.of(new Abs(), new Log(), new Log10(), new Max(), new Min(), new Pow(),
                new Polynomial(), Maths.newCumulativeNormalDistribution(), Maths.newCumulativeLogNormalDistribution(),
                new AppendList().identifiedAs("append"), new FilterList().identifiedAs("filter"),
                new ListLength().identifiedAs("length"));
        builtIn.forEach(project.getFunctionSet()::add);
        // init never reports a problem and hands back the same project it was given.
        return ResultOrProblems.of(project);
    }
}
