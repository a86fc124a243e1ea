package nz.org.telbero.engine.plugin;

/**
 * Marks a feature type that only extension points provide.
 */
public interface PluginFeature {
}
