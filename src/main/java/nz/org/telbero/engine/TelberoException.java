package nz.org.telbero.engine;

import lombok.Getter;
import nz.org.telbero.problem.Problem;

/**
 * The unchecked exception of the engine. It always carries a {@link Problem}.
 */
public class TelberoException extends RuntimeException {

    @Getter
    private final Problem problem;

    public TelberoException(Problem problem) {
        super(problem.toString(), problem.getException());
        this.problem = problem;
    }

    public TelberoException(String message) {
        this(new Unchecked(message));
    }
}
