package nz.org.telbero.engine;

/**
 * Something known by an id, such as a function or a format.
 */
public interface Identified {

    String getId();
}
