package nz.org.telbero.engine.types;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

import org.locationtech.jts.geom.Geometry;

import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.ProblemException;
import nz.org.telbero.problem.Problems;
import nz.org.telbero.problem.StandardCodes;
import nz.org.telbero.rl.ast.FunctionCall;

/**
 * The built-in types. INTEGER values are Longs and FLOATING values Doubles.
 */
public final class Types {

    public static final Type ANYTHING = new SimpleType("anything", Object.class);
    public static final Type TEXT = new SimpleType("text", String.class);
    public static final Type INTEGER = new SimpleType("integer", Long.class);
    public static final Type FLOATING = new SimpleType("floating", Double.class);
    public static final Type DECIMAL = new SimpleType("decimal", BigDecimal.class);
    public static final Type BOOLEAN = new SimpleType("boolean", Boolean.class);
    public static final Type GEOMETRY = new GeomType(Geometry.class);

    public static final List<Type> ALL = List.of(ANYTHING, TEXT, INTEGER, FLOATING, DECIMAL, BOOLEAN, GEOMETRY);

    private Types() {
    }

    /**
     * The type of values of the class, which must have one.
     */
    public static Type fromJavaType(Class<?> javaType) {
        return fromJavaTypeOptional(javaType)
                .orElseThrow(() -> new IllegalArgumentException("No type for " + javaType));
    }

    /**
     * The type of values of the class: whole numbers are INTEGER and other numbers FLOATING, but
     * BigDecimal is DECIMAL. Empty for a class with no type, Object included.
     */
    public static Optional<Type> fromJavaTypeOptional(Class<?> javaType) {
        if (javaType == Long.class || javaType == Integer.class || javaType == Short.class || javaType == Byte.class) {
            return Optional.of(INTEGER);
        } else if (javaType == Double.class || javaType == Float.class) {
            return Optional.of(FLOATING);
        } else if (Geometry.class.isAssignableFrom(javaType)) {
            return Optional.of(GEOMETRY);
        }
        return ALL.stream().filter(t -> t != ANYTHING && t.internalType() == javaType).findFirst();
    }

    /**
     * The given type as the kind of type expected, e.g. the list type an argument must have.
     * Throws a problem found with the argument when it is not of that kind.
     */
    public static Type findOrThrow(FunctionCall.Argument argument, Type expected, Type given) throws ProblemException {
        return given.find(expected.getClass()).orElseThrow(() -> new ProblemException(Problems.foundWith(
                argument.getExpression(), Problem.error(StandardCodes.TYPE_MISMATCH, expected, given))));
    }
}
