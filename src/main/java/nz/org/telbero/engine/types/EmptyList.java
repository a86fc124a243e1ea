package nz.org.telbero.engine.types;

import java.util.List;

/**
 * The type of [], which has no member type yet.
 */
public final class EmptyList implements Type {

    public static final EmptyList INSTANCE = new EmptyList();

    private EmptyList() {
    }

    @Override
    public Class<?> internalType() {
        return List.class;
    }

    @Override
    public String toString() {
        return "empty_list";
    }
}
