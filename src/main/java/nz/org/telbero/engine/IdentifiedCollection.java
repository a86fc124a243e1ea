/*
 * Keeps items of one kind by their ids. Base holds them in a map in insertion order, so add
 * refuses a second item whose id is taken, and get looks an item up by id.
 */
package nz.org.telbero.engine;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import nz.org.telbero.problem.Problem;

/**
 * Things of one kind, each known by a different id.
 */
public interface IdentifiedCollection<T extends Identified> {

    /**
     * Throws ObjectAlreadyExistsException when the id is taken.
     */
    void add(T item);

    Optional<T> get(String id);

    class Base<T extends Identified> implements IdentifiedCollection<T> {

        private final Class<T> itemClass;
        private final Map<String, T> items = new LinkedHashMap<>();

        public Base(Class<T> itemClass) {
            this.itemClass = itemClass;
        }

        @Override
        public void add(T item) {
            // putIfAbsent leaves the first item in place and returns it when the id is taken, so a
            // duplicate never replaces it.
            if (items.putIfAbsent(item.getId(), item) != null) {
                throw new ObjectAlreadyExistsException(Problem.error("A %s with id '%s' already exists",
                        itemClass.getSimpleName(), item.getId()));
            }
        }

        @Override
        public Optional<T> get(String id) {
            return Optional.ofNullable(items.get(id));
        }
    }
}
