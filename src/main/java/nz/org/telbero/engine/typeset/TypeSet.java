package nz.org.telbero.engine.typeset;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import nz.org.telbero.engine.types.EmptyList;
import nz.org.telbero.engine.types.Nullable;
import nz.org.telbero.engine.types.RSList;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.engine.types.Types;
import nz.org.telbero.engine.types.ancestor.AncestorType;

/**
 * The types a project works with, and how they relate.
 */
public class TypeSet {

    /**
     * The nearest type that values of both types convert to, with the conversion: a type with
     * itself; INTEGER with FLOATING gives FLOATING; lists give a list of their members' ancestor,
     * and an empty list joins any list; a nullable side makes the ancestor nullable. Empty when
     * there is none short of ANYTHING.
     */
    public Optional<AncestorType> computeAncestorType(Type a, Type b) {
        if (a.equals(b)) {
            return Optional.of(AncestorType.of(a));
        }
        if (Nullable.is(a) || Nullable.is(b)) {
            return computeAncestorType(Nullable.strip(a), Nullable.strip(b))
                    .map(t -> new AncestorType(Nullable.of(t.getType()),
                            v -> v == null ? null : t.getConvert().apply(v)));
        }
        if (isNumber(a) && isNumber(b)) {
            return Optional.of(new AncestorType(Types.FLOATING, v -> ((Number) v).doubleValue()));
        }
        if (a == EmptyList.INSTANCE && b instanceof RSList || b == EmptyList.INSTANCE && a instanceof RSList) {
            return Optional.of(AncestorType.of(a == EmptyList.INSTANCE ? b : a));
        }
        if (a instanceof RSList listA && b instanceof RSList listB) {
            return computeAncestorType(listA.getMemberType(), listB.getMemberType())
                    .map(t -> new AncestorType(RSList.create(t.getType()), convertEach(t.getConvert())));
        }
        return Optional.empty();
    }

    private static boolean isNumber(Type type) {
        return type == Types.INTEGER || type == Types.FLOATING;
    }

    private static Function<Object, Object> convertEach(Function<Object, Object> convert) {
        return list -> ((List<?>) list).stream().map(convert).toList();
    }
}
