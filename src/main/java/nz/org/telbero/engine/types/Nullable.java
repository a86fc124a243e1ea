package nz.org.telbero.engine.types;

import lombok.EqualsAndHashCode;

/**
 * A type whose values may also be null.
 */
@EqualsAndHashCode
public final class Nullable implements Type {

    public static final Type ANYTHING = of(Types.ANYTHING);

    private final Type containedType;

    private Nullable(Type containedType) {
        this.containedType = containedType;
    }

    /**
     * The type made nullable; a nullable type is returned as it is.
     */
    public static Type of(Type type) {
        return type instanceof Nullable ? type : new Nullable(type);
    }

    /**
     * The type without its nullable wrapper. Other types are returned as they are.
     */
    public static Type strip(Type type) {
        return type instanceof Nullable nullable ? nullable.containedType : type;
    }

    public static Type unwrap(Type type) {
        return strip(type);
    }

    public static boolean is(Type type) {
        return type instanceof Nullable;
    }

    /**
     * The type made nullable only when nullable is true.
     */
    public static Type ifTrue(boolean nullable, Type type) {
        return nullable ? of(type) : type;
    }

    @Override
    public Class<?> internalType() {
        return containedType.internalType();
    }

    @Override
    public String toString() {
        return "nullable(" + containedType + ")";
    }
}
