/*
 * Gives non-file resources a local copy. Subclasses supply getContentStream, and ensureLocal
 * copies that stream to a new temporary file each time it is called.
 */
package nz.org.telbero.engine.resource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.ResultOrProblems;

/**
 * A resource that is not a local file. ensureLocal copies its content to a temporary file.
 */
public abstract class BaseResource implements Resource {

    private final URI location;

    protected BaseResource(URI location) {
        this.location = location;
    }

    @Override
    public URI getLocation() {
        return location;
    }

    @Override
    public ResultOrProblems<Path> ensureLocal(Resource.Options options, String extension) {
        // Try-with-resources closes the content stream whether or not the copy succeeds.
        try (InputStream in = getContentStream()) {
            // The extension becomes the temporary file's suffix, so a reader that goes by suffix
            // sees the right kind of file.
            Path local = Files.createTempFile("resource-", extension);
            // REPLACE_EXISTING is required because createTempFile has already made the empty file.
            // Without it, Files.copy would throw FileAlreadyExistsException.
            Files.copy(in, local, StandardCopyOption.REPLACE_EXISTING);
            return ResultOrProblems.of(local);
        } catch (IOException e) {
            // An IOException from opening, creating or copying becomes a failed result that names
            // the location, rather than an exception.
            return ResultOrProblems.failed(Problem.error(e, "Could not copy %s to a local file", location));
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + location + ")";
    }
}
