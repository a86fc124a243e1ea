/*
 * Unchecked exception for a resource that cannot be loaded. It records the location together with
 * either a plain message or a problem, which is passed to TelberoException.
 */
package nz.org.telbero.engine.resource;

import java.net.URI;

import nz.org.telbero.engine.TelberoException;
import nz.org.telbero.problem.Problem;

public class ResourceLoadingException extends TelberoException {

    private final URI location;

    public ResourceLoadingException(URI location, String message) {
        super(message);
        this.location = location;
    }

    public ResourceLoadingException(URI location, Problem problem) {
        super(problem);
        this.location = location;
    }
}
