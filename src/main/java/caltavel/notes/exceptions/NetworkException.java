package caltavel.notes.exceptions;

/**
 * Thrown when network request fails.
 */
public class NetworkException extends Exception {

    /**
     * Wraps the underlying failure so callers can inspect it through getCause().
     */
    public NetworkException(Throwable cause) {
        super(cause);
    }
}
