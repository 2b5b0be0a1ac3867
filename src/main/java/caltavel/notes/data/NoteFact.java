/*
 * A mutable record of one note fact: the actor, the action, the version, the note uuid, the book,
 * the text and a sync flag. It has value equality over all seven fields, a shallow clone, a
 * field-by-field toString and a fluent Builder.
 */
package caltavel.notes.data;

import caltavel.util.PojoBoiler;

public class NoteFact implements Cloneable {
    public String _actor;
    /**
     * NoteRepository writes 0 for an add and 1 for a remove.
     */
    public int _action;
    /**
     * NoteRepository stamps this from System.currentTimeMillis. Together with _uuid, it picks the
     * row an update targets.
     */
    public long _version;
    public String _uuid;

    public String bookUuid;
    public String text;

    /**
     * NoteRepository queries treat 0 as unsynced and 1 as synced.
     */
    public int _sync;

    /**
     * Compares exact classes with getClass, so an instance of a subclass never equals a plain
     * NoteFact even when every field matches.
     */
    @Override public boolean equals(Object other) {
        boolean equals = this == other;
        if (!equals && other != null && other.getClass() == this.getClass()) {
            NoteFact that = (NoteFact) other;
            equals = true
                && PojoBoiler.equals(this._actor, that._actor)
                && PojoBoiler.equals(this._action, that._action)
                && PojoBoiler.equals(this._version, that._version)
                && PojoBoiler.equals(this._uuid, that._uuid)

                && PojoBoiler.equals(this.bookUuid, that.bookUuid)
                && PojoBoiler.equals(this.text, that.text)

                && PojoBoiler.equals(this._sync, that._sync);
        }
        return equals;
    }

    /**
     * Object.clone copies each field; all fields are Strings or primitives, so the copy can be
     * changed without touching the source.
     */
    @Override public final NoteFact clone() {
        try {
            return (NoteFact) super.clone();
        } catch(CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable.
            throw new AssertionError("unreachable");
        }
    }

    @Override public String toString() {
        return String.format(
                "NoteFact {"
                    + " _actor: %s,"
                    + " _action: %s,"
                    + " _version: %s,"
                    + " _uuid: %s,"
                    + " bookUuid: %s,"
                    + " text: %s,"
                    + " _sync: %s }",
                PojoBoiler.literalOf(this._actor),
                PojoBoiler.literalOf(this._action),
                PojoBoiler.literalOf(this._version),
                PojoBoiler.literalOf(this._uuid),
                PojoBoiler.literalOf(this.bookUuid),
                PojoBoiler.literalOf(this.text),
                PojoBoiler.literalOf(this._sync));
    }

    /**
     * Fills a single instance, and build returns that same object. Setters called after build
     * change the note already returned, and calling build twice gives the same instance.
     */
    public static class Builder {
        private NoteFact result = new NoteFact();

        public Builder _actor(String value) {
            result._actor = value;
            return this;
        }

        public Builder _action(int value) {
            result._action = value;
            return this;
        }

        public Builder _version(long value) {
            result._version = value;
            return this;
        }

        public Builder _uuid(String value) {
            result._uuid = value;
            return this;
        }

        public Builder bookUuid(String value) {
            result.bookUuid = value;
            return this;
        }

        public Builder text(String value) {
            result.text = value;
            return this;
        }

        public Builder _sync(int value) {
            result._sync = value;
            return this;
        }

        public NoteFact build() {
            return result;
        }
    }
}
