package nz.org.telbero.engine;

import java.io.IOException;

/**
 * An I/O failure, unchecked so it can pass through methods that declare nothing.
 */
public class TelberoIOException extends TelberoException {

    public TelberoIOException(String message, IOException cause) {
        super(new Unchecked(message).withException(cause));
    }
}
