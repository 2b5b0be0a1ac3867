/*
 * Response of createAccount, updateAccount and createToken, pairing a user uuid with a token.
 */
package caltavel.notes.backend.media;

public class UserAuthTokenMedium {

    public String userUuid;
    public String authToken;

}
