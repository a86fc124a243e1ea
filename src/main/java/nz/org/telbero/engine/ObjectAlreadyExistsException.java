/*
 * Thrown when an item is added under an id that is already taken.
 */
package nz.org.telbero.engine;

import nz.org.telbero.problem.Problem;

public class ObjectAlreadyExistsException extends TelberoException {

    public ObjectAlreadyExistsException(Problem problem) {
        super(problem);
    }
}
