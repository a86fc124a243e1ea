package nz.org.telbero.engine.resource;

import java.net.URI;

public interface ResourceFactory {

    /**
     * Throws {@link ResourceLoadingException} when nothing can be read at the location.
     */
    Resource load(URI location);
}
