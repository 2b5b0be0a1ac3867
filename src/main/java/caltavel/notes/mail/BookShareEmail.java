/*
 * Builds a share email for a book: the book name becomes the subject, and each note's text goes on
 * its own line, followed by a blank line and the footer given at construction.
 */
package caltavel.notes.mail;

import caltavel.notes.data.BookFact;
import caltavel.notes.data.NoteFact;

public class BookShareEmail {

    public BookShareEmail(String footer) {
        this.footer = footer;
    }

    public Email build(BookFact book, NoteFact[] notes) {
        Email result = new Email();
        result.subject = book.name;
        StringBuilder text = new StringBuilder();
        // With an empty notes array, the body is just a newline followed by the footer.
        for (NoteFact note: notes) {
            text.append(note.text);
            text.append('\n');
        }
        text.append('\n');
        text.append(footer);
        result.body = text.toString();
        return result;
    }

    private final String footer;

}
