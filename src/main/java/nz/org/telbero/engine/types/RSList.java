/*
 * Makes list types from a member type. Generated equality compares member types, so two separately
 * created lists of the same member type are equal, and the type text wraps the member's text.
 */
package nz.org.telbero.engine.types;

import java.util.List;

import lombok.EqualsAndHashCode;

/**
 * A list whose members are all of one type. Its values are java.util.Lists.
 */
@EqualsAndHashCode
public final class RSList implements Type {

    public static final RSList LIST_ANYTHING = create(Types.ANYTHING);

    private final Type memberType;

    private RSList(Type memberType) {
        this.memberType = memberType;
    }

    public static RSList create(Type memberType) {
        return new RSList(memberType);
    }

    public Type getMemberType() {
        return memberType;
    }

    public Type getContainedType() {
        return getMemberType();
    }

    @Override
    public Class<?> internalType() {
        return List.class;
    }

    @Override
    public String toString() {
        // e.g. a member type that prints as integer gives "list(integer)".
        return "list(" + memberType + ")";
    }
}
