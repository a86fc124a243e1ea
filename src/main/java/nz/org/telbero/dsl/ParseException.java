package nz.org.telbero.dsl;

import nz.org.telbero.engine.TelberoException;
import nz.org.telbero.problem.Problem;

/**
 * Tokens that do not make a valid sentence of the language.
 */
public class ParseException extends TelberoException {

    public ParseException(Problem problem) {
        super(problem);
    }
}
