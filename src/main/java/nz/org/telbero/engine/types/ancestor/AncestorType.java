package nz.org.telbero.engine.types.ancestor;

import java.util.function.Function;

import lombok.Value;
import nz.org.telbero.engine.types.Type;

/**
 * A type that values of two other types can both be converted to, and the conversion.
 */
@Value
public class AncestorType {
    Type type;
    Function<Object, Object> convert;

    public static AncestorType of(Type type) {
        return new AncestorType(type, Function.identity());
    }
}
