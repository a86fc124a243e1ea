/*
 * Unchecked exception for a failed write, carrying a message and its cause.
 */
package nz.org.telbero.engine.output;

public class WriteException extends RuntimeException {
    public WriteException(String message, Exception cause) {
        super(message, cause);
    }

}
