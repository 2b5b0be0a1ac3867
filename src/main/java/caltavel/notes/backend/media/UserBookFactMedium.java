/*
 * Holds one fact linking a user to a book: the underscore fields carry actor, action and version.
 * Unlike the other fact types it has no _uuid, only the userUuid and bookUuid pair.
 */
package caltavel.notes.backend.media;

import caltavel.util.PojoBoiler;

public class UserBookFactMedium implements Cloneable {

    public String _actor;
    public String _action;
    public long _version;

    public String userUuid;
    public String bookUuid;

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Requires an exact class match plus all five fields, so two links between the same user
        // and book that differ in version are unequal.
        if (other == null || other.getClass() != getClass()) return false;
        UserBookFactMedium that = (UserBookFactMedium) other;
        return PojoBoiler.equals(this._actor, that._actor)
            && PojoBoiler.equals(this._action, that._action)
            && PojoBoiler.equals(this._version, that._version)
            && PojoBoiler.equals(this.userUuid, that.userUuid)
            && PojoBoiler.equals(this.bookUuid, that.bookUuid);
    }

    @Override
    public String toString() {
        return "UserBookFact { " +
            "_actor: '" + _actor + "', " +
            "_action: " + _action + ", " +
            "_version: " + _version + ", " +
            "userUuid: '" + userUuid + "', " +
            "bookUuid: '" + bookUuid + "'" +
        " }";
    }

}
