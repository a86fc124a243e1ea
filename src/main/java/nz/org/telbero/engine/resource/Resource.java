package nz.org.telbero.engine.resource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import nz.org.telbero.engine.TelberoIOException;
import nz.org.telbero.problem.ResultOrProblems;

/**
 * Content found at a location.
 */
public interface Resource {

    /**
     * How a resource is made local. No options are defined yet.
     */
    interface Options {
    }

    URI getLocation();

    InputStream getContentStream();

    /**
     * A path on the local file system holding the content, copied there if need be.
     */
    ResultOrProblems<Path> ensureLocal(Options options, String extension);

    /**
     * The whole content, read as UTF-8.
     */
    default String getContentAsString() {
        try (InputStream in = getContentStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new TelberoIOException("Could not read resource " + getLocation(), e);
        }
    }
}
