/*
 * Wraps user facts under the JSON key users; this is the body of the dev user-fact calls and of
 * readUserFacts and writeUserFacts.
 */
package caltavel.notes.backend.media;

import java.util.ArrayList;
import java.util.List;

public class UserFactsMedium {

    public List<UserFactMedium> users = new ArrayList<UserFactMedium>();

    public boolean isEmpty() {
        return users.isEmpty();
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // An empty list gives "UserFactsMedium { }"; otherwise each user gets an indented line
        // with version, uuid and name.
        result.append("UserFactsMedium {").append(users.size() > 0 ? "\n" : " ");
        for (UserFactMedium user : users) {
            result.append("  ");
            result.append("_version: ").append(user._version).append(", ");
            result.append("_uuid: ").append(user._uuid).append(", ");
            result.append("name: ").append(user.name);
            result.append("\n");
        }
        result.append("}");
        return result.toString();
    }

}
