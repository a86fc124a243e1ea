package nz.org.telbero.engine.types;

import java.util.Arrays;
import java.util.List;

import lombok.EqualsAndHashCode;

/**
 * Text limited to a set of values, such as the names of an enum's constants.
 */
@EqualsAndHashCode
public class WithinSet implements Type {

    private final List<String> allowed;

    public WithinSet(List<String> allowed) {
        this.allowed = allowed;
    }

    public static WithinSet fromEnum(Class<?> enumClass) {
        return new WithinSet(Arrays.stream(enumClass.getEnumConstants()).map(c -> ((Enum<?>) c).name()).toList());
    }

    @Override
    public Class<?> internalType() {
        return String.class;
    }

    @Override
    public String toString() {
        return "text" + allowed;
    }
}
