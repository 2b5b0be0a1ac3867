/*
 * Carries the path and code pairs a server rejected an operation with, so callers can test for one
 * specific rejection with containsError instead of parsing the message, which is always
 * "Validation error".
 */
package caltavel.notes.exceptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Thrown when remote server disallows operation
 * due to server-side validation.
 */
public class RemoteValidationException extends Exception {

    public final List<Error> errors;

    public RemoteValidationException(Error... errors) {
        super("Validation error");
        this.errors = new ArrayList<>();
        Collections.addAll(this.errors, errors);
    }

    /**
     * Both fields must match exactly and case-sensitively; an empty errors list always gives
     * false.
     */
    public boolean containsError(String path, String code) {
        for (Error error : errors) {
            if (error.path.equals(path) && error.code.equals(code)) {
                return true;
            }
        }
        return false;
    }

    public static class Error {
        public final String path;
        public final String code;

        public Error(String path, String code) {
            this.path = path;
            this.code = code;
        }
    }
}
