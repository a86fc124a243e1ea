package nz.org.telbero.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Keeps the registries put into it, so each can be located by its class.
 */
public class DefaultIdentifiedLocator {

    private final List<Object> registries = new ArrayList<>();

    protected <T> T put(T registry) {
        registries.add(registry);
        return registry;
    }

    public <T> Optional<T> locate(Class<T> registryClass) {
        return registries.stream().filter(registryClass::isInstance).map(registryClass::cast).findFirst();
    }
}
