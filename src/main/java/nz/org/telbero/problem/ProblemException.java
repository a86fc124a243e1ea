package nz.org.telbero.problem;

import lombok.Getter;

/**
 * A checked exception that carries a {@link Problem}.
 */
public class ProblemException extends Exception {

    @Getter
    private final Problem problem;

    public ProblemException(Problem problem) {
        super(problem.toString(), problem.getException());
        this.problem = problem;
    }

    public <T> ResultOrProblems<T> toResult() {
        return ResultOrProblems.failed(problem);
    }

    /**
     * A body of code that may give up by throwing a ProblemException.
     */
    @FunctionalInterface
    public interface Body<T> {
        T get() throws ProblemException;
    }

    /**
     * Runs the body, turning a thrown ProblemException into a failed result.
     */
    public static <T> ResultOrProblems<T> catching(Body<T> body) {
        try {
            return ResultOrProblems.of(body.get());
        } catch (ProblemException e) {
            return e.toResult();
        }
    }
}
