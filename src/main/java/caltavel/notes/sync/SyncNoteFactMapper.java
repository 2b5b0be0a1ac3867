/*
 * Copies note facts, including their book uuid and text, between NoteFact and NoteFactMedium. The
 * action code is translated by SyncActionMapper, whose SyncException makes SyncInteractor log and
 * skip that one note.
 */
package caltavel.notes.sync;

import caltavel.notes.backend.media.NoteFactMedium;
import caltavel.notes.data.NoteFact;
import caltavel.notes.util.SyncException;

public class SyncNoteFactMapper {
    public static NoteFactMedium map(NoteFact fact) throws SyncException {
        NoteFactMedium dto = new NoteFactMedium();
        dto._actor = fact._actor;
        dto._action = SyncActionMapper.map(fact._action);
        dto._version = fact._version;
        dto._uuid = fact._uuid;
        dto.bookUuid = fact.bookUuid;
        dto.text = fact.text;
        return dto;
    }

    /**
     * _sync is set from the argument, which is 1 when SyncInteractor stores a downloaded note; the
     * medium itself has no sync flag.
     */
    public static NoteFact map(NoteFactMedium media, int _sync) throws SyncException {
        NoteFact fact = new NoteFact();
        fact._actor = media._actor;
        fact._action = SyncActionMapper.map(media._action);
        fact._version = media._version;
        fact._uuid = media._uuid;
        fact.bookUuid = media.bookUuid;
        fact.text = media.text;
        fact._sync = _sync;
        return fact;
    }
}
