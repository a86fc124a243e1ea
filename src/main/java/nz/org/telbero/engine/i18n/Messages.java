package nz.org.telbero.engine.i18n;

/**
 * Translated message text. The engine only holds it; there are no bundles.
 */
public interface Messages {
}
