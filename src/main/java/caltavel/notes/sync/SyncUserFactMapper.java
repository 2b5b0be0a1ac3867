/*
 * Copies user facts (uuid and name) between UserFact and UserFactMedium, translating the numeric
 * action through SyncActionMapper, so an unknown action throws SyncException.
 */
package caltavel.notes.sync;

import caltavel.notes.backend.media.UserFactMedium;
import caltavel.notes.data.UserFact;
import caltavel.notes.util.SyncException;

public class SyncUserFactMapper {
    public static UserFactMedium map(UserFact fact) throws SyncException {
        UserFactMedium result = new UserFactMedium();
        result._actor = fact._actor;
        result._action = SyncActionMapper.map(fact._action);
        result._version = fact._version;
        result._uuid = fact._uuid;
        result.name = fact.name;
        return result;
    }

    /**
     * The caller chooses _sync; SyncInteractor passes 1 when storing user facts read from the
     * backend.
     */
    public static UserFact map(UserFactMedium fact, int _sync) throws SyncException {
        UserFact result = new UserFact();
        result._actor = fact._actor;
        result._action = SyncActionMapper.map(fact._action);
        result._version = fact._version;
        result._uuid = fact._uuid;
        result.name = fact.name;
        result._sync = _sync;
        return result;
    }
}
