/*
 * Checks Router's matching rules on four registered patterns. A path matches only when its segment
 * count and literal segments fit; empty segments from doubled or trailing slashes are ignored.
 * params captures the ":name" segments of the matched pattern, and when two patterns fit, the one
 * registered earlier is chosen. Null, empty and non-fitting paths match nothing.
 */
package caltavel.util.router;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The matching rule AppProvider rests on: literal segments, ":name" segments, segment count, slashes, order.
 */
public class RouterTest {

    @Test
    public void matchesSegmentBySegmentAndCapturesTheNamedOnes() {
        Router<String> router = new Router<String>()
                .register("/accounts", "users")
                .register("/accounts/:userUuid/books", "books")
                .register("/books/:bookUuid/notes", "notes")
                .register("/books/:any/:thing", "later");

        assertEquals("users", router.match("/accounts/").controller());
        // Doubled slashes produce empty segments, which are skipped, so this still has three
        // segments and matches "books".
        Route<String> books = router.match("//accounts/u-1//books");
        assertEquals("books", books.controller());
        // params re-reads the given path against the route's pattern; the trailing slash still
        // leaves userUuid as "u-1".
        assertEquals(Collections.singletonMap("userUuid", "u-1"), books.params("/accounts/u-1/books/"));

        // Both "/books/:bookUuid/notes" and "/books/:any/:thing" fit this path; "notes" wins
        // because it was registered first.
        Route<String> notes = router.match("/books/b-1/notes");
        assertEquals("notes", notes.controller());
        Map<String, String> later = new HashMap<>();
        later.put("any", "b-1");
        later.put("thing", "users");
        // A named segment captures any text, even one equal to a literal used elsewhere, such as
        // "users".
        assertEquals(later, router.match("/books/b-1/users").params("/books/b-1/users"));

        // "/account" fails on its literal; "/accounts/u-1", "/accounts/u-1/books/x" and
        // "/books/b-1" fail on segment count; null, "" and "/" match nothing.
        for (String path : new String[] {null, "", "/", "/account", "/accounts/u-1", "/accounts/u-1/books/x", "/books/b-1"}) {
            assertNull(path, router.match(path));
        }
    }
}
