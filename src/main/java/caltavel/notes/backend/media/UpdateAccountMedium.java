/*
 * Holds an account update as three public strings, the current password plus the new email and new
 * password, set together by the constructor and not checked.
 */
package caltavel.notes.backend.media;

public class UpdateAccountMedium {

    public String oldPassword;
    public String newEmail;
    public String newPassword;

    public UpdateAccountMedium(String oldPassword, String newEmail, String newPassword) {
        this.oldPassword = oldPassword;
        this.newEmail = newEmail;
        this.newPassword = newPassword;
    }

}
