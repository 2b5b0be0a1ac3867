/*
 * Wraps a list of book facts as a JSON body under the key books; the list starts empty, so isEmpty
 * works on a fresh instance or on one deserialized without that key.
 */
package caltavel.notes.backend.media;

import java.util.ArrayList;
import java.util.List;

public class BookFactsMedium implements Cloneable {

    public List<BookFactMedium> books = new ArrayList<BookFactMedium>();

    public boolean isEmpty() {
        return books.isEmpty();
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // An empty list gives "BookFactsMedium { }"; otherwise each book gets its own indented
        // line, leaving out _actor and _action.
        result.append("BookFactsMedium {").append(books.size() > 0 ? "\n" : " ");
        for (BookFactMedium book : books) {
            result.append("  ");
            result.append("_version: ").append(book._version).append(", ");
            result.append("_uuid: ").append(book._uuid).append(", ");
            result.append("name: ").append(book.name);
            result.append("\n");
        }
        result.append("}");
        return result.toString();
    }
}
