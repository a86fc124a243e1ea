package nz.org.telbero.engine.typexp;

import nz.org.telbero.engine.TelberoException;
import nz.org.telbero.problem.Problem;

/**
 * Type text that does not describe a type.
 */
public class TypeBuildingException extends TelberoException {

    public TypeBuildingException(Problem problem) {
        super(problem);
    }
}
