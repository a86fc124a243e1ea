package nz.org.telbero.engine.data;

/**
 * Turns a bookmark, a named location with parameters, into data.
 */
public interface BookmarkResolver {
}
