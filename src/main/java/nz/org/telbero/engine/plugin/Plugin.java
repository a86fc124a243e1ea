package nz.org.telbero.engine.plugin;

import java.util.Optional;

import nz.org.telbero.engine.Identified;

/**
 * Adds features to an engine.
 */
public interface Plugin extends Identified {

    /**
     * This plugin's feature of the given type, if it has one.
     */
    <T> Optional<T> supportsFeature(Class<T> featureClass);
}
