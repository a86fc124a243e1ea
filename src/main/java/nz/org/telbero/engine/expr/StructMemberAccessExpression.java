package nz.org.telbero.engine.expr;

import java.util.List;

import nz.org.telbero.engine.Tuple;
import nz.org.telbero.engine.types.Struct.StructMember;

/**
 * Reads a member path, e.g. the members for a.b, from a tuple. When nullOnNull is true a null on
 * the way gives null; otherwise it is an error.
 */
public class StructMemberAccessExpression {

    private final boolean nullOnNull;
    private final List<StructMember> segments;

    public StructMemberAccessExpression(boolean nullOnNull, List<StructMember> segments) {
        this.nullOnNull = nullOnNull;
        this.segments = segments;
    }

    public Object evaluate(Object input) {
        Object value = input;
        for (StructMember member : segments) {
            if (value == null) {
                if (nullOnNull) {
                    return null;
                }
                throw new IllegalArgumentException("No tuple to read member '" + member.getKey() + "' from");
            }
            value = ((Tuple) value).fetch(member.getIndex());
        }
        return value;
    }
}
