/*
 * Exception whose String.format message is kept in a mutable builder, so callers can add context
 * to the front while rethrowing it.
 */
package caltavel.notes.util;

public class SyncException extends Exception {

    private final StringBuilder builder;

    public SyncException(String format, Object... args) {
        builder = new StringBuilder(String.format(format, args));
    }

    @Override
    public String getMessage() {
        return builder.toString();
    }

    public SyncException prefix(String format, Object... args) {
        // A space follows each prefix: prefix("in %s", "books") on the message "timeout" gives "in
        // books timeout".
        builder.insert(0, String.format(format + " ", args));
        return this;
    }
}
