package nz.org.telbero.engine.typeset;

import nz.org.telbero.engine.TelberoException;
import nz.org.telbero.problem.Problem;

/**
 * Type text named a type that is not known.
 */
public class MissingTypeException extends TelberoException {

    public MissingTypeException(String typeName) {
        super(Problem.error("No type named '%s'", typeName));
    }
}
