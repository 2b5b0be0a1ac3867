/*
 * Gson target for 409 and 422 reply bodies: a validation list of path and code pairs.
 */
package caltavel.notes.backend.media;

import java.util.List;

public class ValidationError {

    public List<Error> validation;

    public static class Error {
        public String path;
        public String code;
    }

}
