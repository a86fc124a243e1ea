package nz.org.telbero.dsl;

import nz.org.telbero.engine.TelberoException;
import nz.org.telbero.problem.Problem;

/**
 * Source text that no token type matches.
 */
public class LexerException extends TelberoException {

    public LexerException(Problem problem) {
        super(problem);
    }
}
