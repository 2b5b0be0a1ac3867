/*
 * Wraps a list of note facts under the JSON key notes; because the list starts empty, isEmpty can
 * answer without a null check.
 */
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
        // An empty list gives "NoteFactsMedium { }"; otherwise each note sits on its own indented
        // line with the text quoted, leaving out _actor and _action.
        result.append("NoteFactsMedium {").append(notes.size() > 0 ? "\n" : " ");
        for (NoteFactMedium note : notes) {
            result.append("  ");
            result.append("_version: ").append(note._version).append(", ");
            result.append("_uuid: ").append(note._uuid).append(", ");
            result.append("bookUuid: ").append(note.bookUuid).append(", ");
            result.append("text: '").append(note.text).append("'");
            result.append("\n");
        }
        result.append("}");
        return result.toString();
    }
}
