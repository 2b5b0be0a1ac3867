/*
 * Request body for createAccount; Gson sends userUuid, email and password as JSON keys with the
 * same names.
 */
package caltavel.notes.backend.media;

public class CreateAccountMedium {

    public String userUuid;
    public String email;
    public String password;

    public CreateAccountMedium(String userUuid, String email, String password) {
        this.userUuid = userUuid;
        this.email = email;
        this.password = password;
    }

}
