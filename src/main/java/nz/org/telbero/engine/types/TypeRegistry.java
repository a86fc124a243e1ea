package nz.org.telbero.engine.types;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Types by the names type text uses for them. It starts with the built-in types.
 */
public class TypeRegistry {

    private final Map<String, Type> types = new LinkedHashMap<>();

    public TypeRegistry() {
        Types.ALL.forEach(type -> types.put(type.toString(), type));
    }

    public Optional<Type> get(String name) {
        return Optional.ofNullable(types.get(name));
    }
}
