package caltavel.notes.exceptions;

/**
 * Thrown when the user cannot be authenticated.
 */
public class AuthenticationException extends Exception {

    public AuthenticationException(String message) {
        super(message);
    }

    public AuthenticationException(Throwable cause) {
        super(cause);
    }
}
