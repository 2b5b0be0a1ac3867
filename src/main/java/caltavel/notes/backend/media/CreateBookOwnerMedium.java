/*
 * Request body for createBookOwner; the constructor nests the invited email one level down, inside
 * a $addUser object.
 */
package caltavel.notes.backend.media;

public class CreateBookOwnerMedium {

    public CreateBookOwnerMedium(String email) {
        $addUser = new $AddUser(email);
    }

    // serialized under this field name
    public $AddUser $addUser;

    public static class $AddUser {
        public String email;
        public $AddUser(String email) {
            this.email = email;
        }
    }

}
