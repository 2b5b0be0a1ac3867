/*
 * Wraps user-book facts under the JSON key userBooks; this is the body for reads by user or by
 * book and for writes to a user.
 */
package caltavel.notes.backend.media;

import java.util.ArrayList;
import java.util.List;

public class UserBookFactsMedium implements Cloneable {

    public List<UserBookFactMedium> userBooks = new ArrayList<UserBookFactMedium>();

    public boolean isEmpty() {
        return userBooks.isEmpty();
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // An empty list gives "UserBookFactsMedium { }"; otherwise each link gets an indented line
        // with version, user and book, leaving out _actor and _action.
        result.append("UserBookFactsMedium {").append(userBooks.size() > 0 ? "\n" : " ");
        for (UserBookFactMedium user : userBooks) {
            result.append("  ");
            result.append("_version: ").append(user._version).append(", ");
            result.append("userUuid: ").append(user.userUuid).append(", ");
            result.append("bookUuid: ").append(user.bookUuid);
            result.append("\n");
        }
        result.append("}");
        return result.toString();
    }
}
