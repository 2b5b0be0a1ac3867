/*
 * Static SQL helpers for notes kept as rows of facts. Each add or remove writes a fact stamped
 * with the actor, an action code, a millisecond version and _sync 0. writeNoteFact first updates
 * the row that matches both uuid and version, and inserts only when none matched. Sync code reads
 * a book's newest synced version and its unsynced facts.
 */
package caltavel.notes.data;

import caltavel.android.sqlite.SQLiteInsertStatement;
import caltavel.android.sqlite.SQLiteQueryStatement;
import caltavel.android.sqlite.SQLiteUpdateStatement;
import caltavel.notes.database.NoteFactReader;
import caltavel.notes.database.Schema;
import caltavel.util.Assert;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

class NoteRepository {
    /**
     * Returns the first row of the Note source with this uuid, as read by NoteFactReader.
     */
    public static NoteFact readNote(SQLiteDatabase db, String noteUuid) {
        SQLiteQueryStatement query = new SQLiteQueryStatement(db, "Note");
        return NoteFactReader.readFirstOrDefault(
                query.where.equal(Schema.NoteFact._uuid, noteUuid).execute());
    }

    /**
     * Returns an open cursor ordered by ascending version; the caller owns it and must close it.
     */
    public static Cursor readNotesByBook(SQLiteDatabase db, String bookUuid) {
        Assert.assigned(bookUuid);
        SQLiteQueryStatement query = new SQLiteQueryStatement(db, "Note");
        return query.where.equal(Schema.NoteFact.bookUuid, bookUuid).order
                .asc(Schema.NoteFact._version).execute();
    }

    public static boolean addNote(SQLiteDatabase db, String _actor, String noteUuid, String bookUuid, String text) {
        Assert.assigned(_actor);
        Assert.assigned(noteUuid);
        Assert.assigned(bookUuid);
        SQLiteQueryStatement query = new SQLiteQueryStatement(db, "Note");
        // Looks for an existing row with the same uuid, book and text. If one exists, nothing is
        // written and false comes back, so a second identical call adds no row and sends no
        // notification.
        NoteFact note = NoteFactReader.readFirstOrDefault(query.where.equal(Schema.NoteFact._uuid, noteUuid)
                .where.equal(Schema.NoteFact.bookUuid, bookUuid)
                .where.equal(Schema.NoteFact.text, text).execute());
        if (note == null) {
            // _action 0 adds the note; _sync 0 marks it unsynced
            writeNoteFact(db, new NoteFact.Builder()._actor(_actor)._action(0)
                    ._version(System.currentTimeMillis())
                    ._uuid(noteUuid)
                    .bookUuid(bookUuid).text(text)._sync(0).build());
            return true;
        }
        return false;
    }

    public static boolean removeNote(SQLiteDatabase db, String _actor, String noteUuid) {
        Assert.assigned(_actor);
        Assert.assigned(noteUuid);
        SQLiteQueryStatement query = new SQLiteQueryStatement(db, "Note");
        // Takes the book and text from the stored note so that the removal fact carries them too;
        // an unknown uuid returns false.
        NoteFact note = NoteFactReader.readFirstOrDefault(query.where.equal(Schema.NoteFact._uuid, noteUuid).execute());
        if (note != null) {
            // _action 1 removes the note; _sync 0 marks it unsynced
            writeNoteFact(db, new NoteFact.Builder()._actor(_actor)._action(1)
                    ._version(System.currentTimeMillis())
                    ._uuid(noteUuid)
                    .bookUuid(note.bookUuid).text(note.text)._sync(0).build());
            return true;
        }
        return false;
    }

    // sync

    public static long readLatestSyncedVersionByBook(SQLiteDatabase db, String bookUuid) {
        SQLiteQueryStatement query = new SQLiteQueryStatement(db, Schema.NoteFact);
        // Picks the synced fact of this book with the highest version. For example, with synced
        // versions 1000 and 2000, this returns 2000.
        NoteFact latestSyncedFact = NoteFactReader.readFirstOrDefault(
                query.where.equal(Schema.NoteFact._sync, 1L).where.equal(Schema.NoteFact.bookUuid, bookUuid)
                        .order.desc(Schema.NoteFact._version).limit(1).execute());
        // Returns 0 when the book has no synced fact yet.
        return (latestSyncedFact != null) ? latestSyncedFact._version : 0;
    }

    public static NoteFact[] readUnsyncedNoteFactsByBook(SQLiteDatabase db, String bookUuid) {
        SQLiteQueryStatement query = new SQLiteQueryStatement(db, Schema.NoteFact);
        // Collects every _sync 0 fact of the book, in no stated order.
        return NoteFactReader.readAll(
                query.where.equal(Schema.NoteFact.bookUuid, bookUuid).where.equal(Schema.NoteFact._sync, 0L)
                        .execute());
    }

    public static boolean writeNoteFact(SQLiteDatabase db, NoteFact note) {
        Assert.assigned(note);
        Assert.assigned(note._uuid);
        Assert.assigned(note._version);
        Assert.assigned(note.bookUuid);
        // Because of short-circuit evaluation, an insert is tried only when the update matched no
        // row. The check fails if neither the update nor the insert took effect.
        Assert.check(updateNoteFact(db, note) || createNoteFact(db, note));
        return true;
    }

    private static boolean createNoteFact(SQLiteDatabase db, NoteFact note) {
        SQLiteInsertStatement query = new SQLiteInsertStatement(db, Schema.NoteFact);
        long id = query.values.put(Schema.NoteFact._actor, note._actor)
                .values.put(Schema.NoteFact._action, note._action)
                .values.put(Schema.NoteFact._version, note._version)
                .values.put(Schema.NoteFact._uuid, note._uuid)
                .values.put(Schema.NoteFact.bookUuid, note.bookUuid)
                .values.put(Schema.NoteFact.text, note.text)
                .values.put(Schema.NoteFact._sync, note._sync)
                .execute();
        // An id of -1 is treated as a failed insert.
        return id != -1;
    }

    private static boolean updateNoteFact(SQLiteDatabase db, NoteFact note) {
        SQLiteUpdateStatement query = new SQLiteUpdateStatement(db, Schema.NoteFact);
        // The match uses both uuid and version, so a fact with a new version adds a row instead of
        // overwriting. For example, an add at 1000 followed by a remove at 2000 leaves two rows
        // for the note.
        int affected = query.where.equal(Schema.NoteFact._uuid, note._uuid)
                .where.equal(Schema.NoteFact._version, note._version)
                .values.put(Schema.NoteFact._actor, note._actor)
                .values.put(Schema.NoteFact._action, note._action)
                .values.put(Schema.NoteFact.bookUuid, note.bookUuid)
                .values.put(Schema.NoteFact.text, note.text)
                .values.put(Schema.NoteFact._sync, note._sync)
                .execute();
        return affected > 0;
    }
}
