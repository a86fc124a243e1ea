package nz.org.telbero.engine.output;

import java.io.IOException;
import java.net.URI;

import nz.org.telbero.engine.Tuple;

/**
 * Writes tuples to a file, one at a time; nothing is complete until it is closed.
 */
public abstract class TelberoWriter {

    public abstract void write(Tuple value);

    public abstract void close() throws IOException;

    public abstract URI getStoredAt();
}
