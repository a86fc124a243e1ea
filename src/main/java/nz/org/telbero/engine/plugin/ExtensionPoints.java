/*
 * Keeps plugin features in the order they were added. Lookups filter by type at the time of the
 * call.
 */
package nz.org.telbero.engine.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Plugin features, found by their type.
 */
public class ExtensionPoints {

    private final List<PluginFeature> features = new ArrayList<>();

    public void addFeature(PluginFeature feature) {
        features.add(feature);
    }

    public <T> List<T> getFeaturesOfType(Class<T> featureClass) {
        // A feature that implements several types is returned under each of them. No match gives
        // an empty, unmodifiable list.
        return features.stream().filter(featureClass::isInstance).map(featureClass::cast).toList();
    }
}
