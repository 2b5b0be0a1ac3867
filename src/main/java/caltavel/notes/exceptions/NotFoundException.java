package caltavel.notes.exceptions;

/**
 * Thrown when remote entity is not found.
 */
public class NotFoundException extends Exception {

    /**
     * The detail message becomes cause.toString(), or null when cause is null.
     */
    public NotFoundException(Throwable cause) {
        super(cause);
    }
}
