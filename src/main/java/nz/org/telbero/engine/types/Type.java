package nz.org.telbero.engine.types;

import java.util.Optional;

/**
 * The type of a value in the expression language. Its toString is its type text, e.g.
 * "list(integer)".
 */
public interface Type {

    /**
     * The Java class of this type's values.
     */
    Class<?> internalType();

    /**
     * This type as the given kind of type, when it is one.
     */
    default <T> Optional<T> find(Class<T> kind) {
        return kind.isInstance(this) ? Optional.of(kind.cast(this)) : Optional.empty();
    }

    /**
     * As find, also looking inside a {@link Nullable}.
     */
    default <T> Optional<T> findAllowNull(Class<T> kind) {
        return find(kind).or(() -> Nullable.strip(this).find(kind));
    }
}
