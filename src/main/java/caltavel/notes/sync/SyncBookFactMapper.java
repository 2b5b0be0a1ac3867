/*
 * Copies book facts between the local BookFact and the backend BookFactMedium, translating the
 * action code through SyncActionMapper. An unknown action raises SyncException, and the caller
 * skips that fact.
 */
package caltavel.notes.sync;

import caltavel.notes.backend.media.BookFactMedium;
import caltavel.notes.data.BookFact;
import caltavel.notes.util.SyncException;

public class SyncBookFactMapper {
    public static BookFactMedium map(BookFact fact) throws SyncException {
        BookFactMedium result = new BookFactMedium();
        result._actor = fact._actor;
        result._action = SyncActionMapper.map(fact._action);
        result._version = fact._version;
        result._uuid = fact._uuid;
        result.name = fact.name;
        return result;
    }

    /**
     * The local sync flag comes from the caller; SyncInteractor passes 1 for downloaded facts. The
     * outgoing medium carries no such flag.
     */
    public static BookFact map(BookFactMedium fact, int _sync) throws SyncException {
        BookFact result = new BookFact();
        result._actor = fact._actor;
        result._action = SyncActionMapper.map(fact._action);
        result._version = fact._version;
        result._uuid = fact._uuid;
        result.name = fact.name;
        result._sync = _sync;
        return result;
    }
}
