/*
 * Maps NoteFact cursor rows to NoteFact objects, including the bookUuid that ties a note to its
 * book and the note text. setCursor resolves the seven column positions once and must come before
 * any read; onReadRow copies the current row through them. The static helpers create a reader per
 * call and close the cursor in finally, so the caller must not use it afterwards.
 */
package caltavel.notes.database;

import caltavel.notes.data.NoteFact;

import android.database.Cursor;

public class NoteFactReader {
    private Cursor cursor;
    private int _actorColumnIndex;
    private int _actionColumnIndex;
    private int _versionColumnIndex;
    private int _uuidColumnIndex;
    private int bookUuidColumnIndex;
    private int textColumnIndex;
    private int _syncColumnIndex;

    public void setCursor(Cursor value) {
        this.cursor = value;
        // Any missing column makes getColumnIndexOrThrow throw here, so a query has to select all
        // of these even if the caller needs only a few.
        this._actorColumnIndex = value.getColumnIndexOrThrow("_actor");
        this._actionColumnIndex = value.getColumnIndexOrThrow("_action");
        this._versionColumnIndex = value.getColumnIndexOrThrow("_version");
        this._uuidColumnIndex = value.getColumnIndexOrThrow("_uuid");
        this.bookUuidColumnIndex = value.getColumnIndexOrThrow("bookUuid");
        this.textColumnIndex = value.getColumnIndexOrThrow("text");
        this._syncColumnIndex = value.getColumnIndexOrThrow("_sync");
    }

    private void onReadRow(Cursor cursor, NoteFact row) {
        row._actor = cursor.getString(this._actorColumnIndex);
        row._action = cursor.getInt(this._actionColumnIndex);
        // getLong keeps _version values that do not fit in an int.
        row._version = cursor.getLong(this._versionColumnIndex);
        row._uuid = cursor.getString(this._uuidColumnIndex);
        row.bookUuid = cursor.getString(this.bookUuidColumnIndex);
        row.text = cursor.getString(this.textColumnIndex);
        row._sync = cursor.getInt(this._syncColumnIndex);
    }

    public NoteFact readFirstOrDefault() {
        if (this.cursor.moveToNext()) {
            NoteFact row = new NoteFact();
            this.onReadRow(this.cursor, row);
            return row;
        } else {
            return null;
        }
    }

    public NoteFact[] readAll() {
        // Sized from getCount and filled in cursor order; with zero rows the result is an empty
        // array, not null.
        final NoteFact[] result = new NoteFact[this.cursor.getCount()];

        for (int i = 0; i < result.length; i++) {
            NoteFact row = new NoteFact();
            this.cursor.moveToNext();
            this.onReadRow(this.cursor, row);
            result[i] = row;
        }

        return result;
    }

    public static NoteFact readFirstOrDefault(Cursor cursor) {
        NoteFactReader reader = new NoteFactReader();
        try {
            reader.setCursor(cursor);
            return reader.readFirstOrDefault();
        } finally {
            cursor.close();
        }
    }

    public static NoteFact[] readAll(Cursor cursor) {
        NoteFactReader reader = new NoteFactReader();
        try {
            reader.setCursor(cursor);
            return reader.readAll();
        } finally {
            cursor.close();
        }
    }
}
