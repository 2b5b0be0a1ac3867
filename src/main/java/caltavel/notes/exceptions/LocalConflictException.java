package caltavel.notes.exceptions;

/**
 * Thrown when a requested operation conflicts with local data.
 */
public class LocalConflictException extends Exception {

    /**
     * The account presenters show a fixed toast for this, not the message text.
     */
    public LocalConflictException(String message) {
        super(message);
    }
}
