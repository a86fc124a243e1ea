/*
 * A member path over tuples that GeoTools can treat as a property name. evaluate walks the tuple
 * values step by step. evaluateType walks the same steps over struct types to find the result
 * type, or fails at the first part that names no member.
 */
package nz.org.telbero.engine.expr;

import java.util.List;

import org.geotools.api.filter.expression.ExpressionVisitor;
import org.geotools.api.filter.expression.PropertyName;

import lombok.EqualsAndHashCode;
import nz.org.telbero.engine.Tuple;
import nz.org.telbero.engine.types.Nullable;
import nz.org.telbero.engine.types.Struct;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.problem.ResultOrProblems;
import nz.org.telbero.rl.ast.ExpressionProblems;

/**
 * A property that is a member path into a tuple, e.g. a.b. A null tuple on the way gives null, so
 * the path's type is nullable when any step of it is.
 */
@EqualsAndHashCode
public class StructAccessExpression implements PropertyName, TypedExpression {

    private final List<String> parts;

    public StructAccessExpression(String... parts) {
        // List.of copies the parts and refuses null ones, so the path cannot change after
        // construction.
        this.parts = List.of(parts);
    }

    @Override
    public String getPropertyName() {
        // Parts a and b give a.b.
        return String.join(".", parts);
    }

    @Override
    public Object evaluate(Object object) {
        Object value = object;
        for (String part : parts) {
            if (value == null) {
                return null;
            }
            // Every value on the path before the last part must be a Tuple, or this cast fails.
            Tuple tuple = (Tuple) value;
            value = tuple.fetch(tuple.getStruct().getEntry(part).getIndex());
        }
        return value;
    }

    @Override
    public ResultOrProblems<Type> evaluateType(Type sourceType) {
        Type type = sourceType;
        boolean nullable = false;
        for (String part : parts) {
            // Checked before each step, so a nullable struct anywhere along the way makes the
            // result nullable, e.g. a nullable a with a non-null member b gives a nullable b.
            nullable |= Nullable.is(type);
            Struct struct = type.findAllowNull(Struct.class).orElse(null);
            Struct.StructMember member = struct == null ? null : struct.getEntry(part);
            if (member == null) {
                // Fails when the type before this part is not a struct, or when the struct has no
                // member of that name.
                return ResultOrProblems.failed(ExpressionProblems.get().noSuchStructMember(part, type));
            }
            type = member.getType();
        }
        return ResultOrProblems.of(Nullable.ifTrue(nullable, type));
    }

    @Override
    public Object accept(ExpressionVisitor visitor, Object extraData) {
        return visitor.visit(this, extraData);
    }

    @Override
    public String toString() {
        return getPropertyName();
    }
}
