package nz.org.telbero.engine.resource;

import java.net.URI;

/**
 * Loads file: URIs. Any other scheme is refused by {@link FileResource#load}.
 */
public class DefaultResourceFactory implements ResourceFactory {

    @Override
    public Resource load(URI location) {
        return FileResource.load(location);
    }
}
