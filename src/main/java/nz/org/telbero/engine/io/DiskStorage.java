package nz.org.telbero.engine.io;

import com.codahale.metrics.Counter;

/**
 * Tuple storage on disk, counting what it stores.
 */
public class DiskStorage implements TupleStorage {

    private final Counter counter;

    public DiskStorage(Counter counter) {
        this.counter = counter;
    }
}
