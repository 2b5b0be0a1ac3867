/*
 * Copies membership facts, which link a user uuid to a book uuid, between UserBookFact and
 * UserBookFactMedium. Unlike the other fact mappers there is no _uuid field, and the action code
 * goes through SyncActionMapper.
 */
package caltavel.notes.sync;

import caltavel.notes.backend.media.UserBookFactMedium;
import caltavel.notes.data.UserBookFact;
import caltavel.notes.util.SyncException;

public class SyncUserBookFactMapper {
    public static UserBookFactMedium map(UserBookFact fact) throws SyncException {
        UserBookFactMedium result = new UserBookFactMedium();
        result._actor = fact._actor;
        result._action = SyncActionMapper.map(fact._action);
        result._version = fact._version;
        result.userUuid = fact.userUuid;
        result.bookUuid = fact.bookUuid;
        return result;
    }

    /**
     * _sync is set from the argument; SyncInteractor passes 1 for facts downloaded from the
     * backend.
     */
    public static UserBookFact map(UserBookFactMedium fact, int _sync) throws SyncException {
        UserBookFact result = new UserBookFact();
        result._actor = fact._actor;
        result._action = SyncActionMapper.map(fact._action);
        result._version = fact._version;
        result.userUuid = fact.userUuid;
        result.bookUuid = fact.bookUuid;
        result._sync = _sync;
        return result;
    }
}
