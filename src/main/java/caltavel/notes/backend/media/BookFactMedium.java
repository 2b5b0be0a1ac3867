/*
 * Holds one book fact as exchanged with the backend: the underscore fields carry actor, action,
 * version and uuid, and name is the book's own data. Gson uses the field names, underscores
 * included, as JSON keys.
 */
package caltavel.notes.backend.media;

import caltavel.util.PojoBoiler;

import java.util.Arrays;

public class BookFactMedium implements Cloneable {

    public String _actor;
    public String _action;
    public long _version;
    public String _uuid;

    public String name;

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Comparing getClass means a subclass instance never equals a BookFactMedium, which keeps
        // equals symmetric.
        if (other == null || other.getClass() != getClass()) return false;
        BookFactMedium that = (BookFactMedium) other;
        return PojoBoiler.equals(this._actor, that._actor)
            && PojoBoiler.equals(this._action, that._action)
            && PojoBoiler.equals(this._version, that._version)
            && PojoBoiler.equals(this._uuid, that._uuid)
            && PojoBoiler.equals(this.name, that.name);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, with _version boxed to a Long inside
        // the array.
        return Arrays.hashCode(new Object[] { _actor, _action, _version, _uuid, name });
    }

    @Override
    public String toString() {
        return "BookFact { " +
            "_actor: '" + _actor + "', " +
            "_action: " + _action + ", " +
            "_version: " + _version + ", " +
            "_uuid: '" + _uuid + "', " +
            "name: '" + name + "'" +
        " }";
    }

}
