package nz.org.telbero.engine;

import nz.org.telbero.problem.Problem;

/**
 * An error with a plain message, used as written.
 */
public class Unchecked extends Problem {

    public Unchecked(String message) {
        super(Severity.ERROR, message);
    }
}
