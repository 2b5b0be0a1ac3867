/*
 * Request body for createToken, carrying the email and password to exchange for a token.
 */
package caltavel.notes.backend.media;

public class CreateTokenMedium {

    public String email;
    public String password;

    public CreateTokenMedium(String email, String password) {
        this.email = email;
        this.password = password;
    }

}
