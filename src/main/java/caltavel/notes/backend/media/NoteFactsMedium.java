package caltavel.notes.backend.media;

import java.util.ArrayList;
import java.util.List;

public class NoteFactsMedium implements Cloneable {

    public List<NoteFactMedium> notes = new ArrayList<NoteFactMedium>();

    public boolean isEmpty() {
        return notes.isEmpty();
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("NoteFactsMedium {").append(notes.size() > 0 ? "\n" : " ");
        for (NoteFactMedium book : notes) {
            result.append("  ");
            result.append("_version: ").append(book._version).append(", ");
            result.append("_uuid: ").append(book._uuid).append(", ");
            result.append("bookUuid: ").append(book.bookUuid).append(", ");
            result.append("text: '").append(book.text).append("'");
            result.append("\n");
        }
        result.append("}");
        return result.toString();
    }
}
