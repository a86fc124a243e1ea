package nz.org.telbero.problem;

/**
 * Somewhere to send problems that are reported rather than returned.
 */
@FunctionalInterface
public interface ProblemSink {

    /**
     * Drops every problem.
     */
    ProblemSink DEVNULL = problem -> { };

    void log(Problem problem);
}
