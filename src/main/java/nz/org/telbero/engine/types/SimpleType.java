package nz.org.telbero.engine.types;

import lombok.EqualsAndHashCode;
import lombok.RequiredArgsConstructor;

/**
 * A type whose values are plain Java objects of one class, such as text or integer.
 */
@RequiredArgsConstructor
@EqualsAndHashCode
public class SimpleType implements Type {
    private final String id;
    private final Class<?> javaType;

    @Override
    public Class<?> internalType() {
        return javaType;
    }

    @Override
    public String toString() {
        return id;
    }
}
