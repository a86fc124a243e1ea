package nz.org.telbero.engine.io;

import com.codahale.metrics.Counter;

import lombok.Getter;

/**
 * Tuple storage on disk, counting what it stores.
 */
public class DiskStorage implements TupleStorage {

    @Getter
    private final Counter counter;

    public DiskStorage(Counter counter) {
        this.counter = counter;
    }
}
