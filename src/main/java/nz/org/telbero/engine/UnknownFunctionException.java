/*
 * Thrown with an error problem naming the id when no function has that id.
 */
package nz.org.telbero.engine;

import nz.org.telbero.problem.Problem;

public class UnknownFunctionException extends TelberoException {

    public UnknownFunctionException(String functionName) {
        super(Problem.error("No function with id '%s'", functionName));
    }
}
