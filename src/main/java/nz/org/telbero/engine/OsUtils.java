/*
 * Holds the platform's line separator as a constant, and cannot be instantiated.
 */
package nz.org.telbero.engine;

public final class OsUtils {

    public static final String LINE_SEPARATOR = System.lineSeparator();

    private OsUtils() {
    }
}
