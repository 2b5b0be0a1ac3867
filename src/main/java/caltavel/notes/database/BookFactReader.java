/*
 * Maps BookFact cursor rows to BookFact objects: setCursor looks up the six column positions once,
 * onReadRow copies one row through them, and the read methods advance the cursor. The static
 * helpers own the cursor for one call and close it even when a lookup or read throws.
 */
package caltavel.notes.database;

import caltavel.notes.data.BookFact;

import android.database.Cursor;

public class BookFactReader {
    private Cursor cursor;
    private int _actorColumnIndex;
    private int _actionColumnIndex;
    private int _versionColumnIndex;
    private int _uuidColumnIndex;
    private int nameColumnIndex;
    private int _syncColumnIndex;

    public void setCursor(Cursor value) {
        this.cursor = value;
        this._actorColumnIndex = value.getColumnIndexOrThrow("_actor");
        this._actionColumnIndex = value.getColumnIndexOrThrow("_action");
        this._versionColumnIndex = value.getColumnIndexOrThrow("_version");
        this._uuidColumnIndex = value.getColumnIndexOrThrow("_uuid");
        this.nameColumnIndex = value.getColumnIndexOrThrow("name");
        this._syncColumnIndex = value.getColumnIndexOrThrow("_sync");
    }

    private void onReadRow(Cursor cursor, BookFact row) {
        row._actor = cursor.getString(this._actorColumnIndex);
        row._action = cursor.getInt(this._actionColumnIndex);
        // _version is read with getLong so that values beyond the int range are kept whole.
        row._version = cursor.getLong(this._versionColumnIndex);
        row._uuid = cursor.getString(this._uuidColumnIndex);
        row.name = cursor.getString(this.nameColumnIndex);
        row._sync = cursor.getInt(this._syncColumnIndex);
    }

    public BookFact readFirstOrDefault() {
        // Returns null when no row is left; otherwise it consumes exactly one row.
        if (this.cursor.moveToNext()) {
            BookFact row = new BookFact();
            this.onReadRow(this.cursor, row);
            return row;
        } else {
            return null;
        }
    }

    public BookFact[] readAll() {
        // One element per row reported by getCount, filled in cursor order; the loop assumes the
        // cursor starts before its first row.
        final BookFact[] result = new BookFact[this.cursor.getCount()];

        for (int i = 0; i < result.length; i++) {
            BookFact row = new BookFact();
            this.cursor.moveToNext();
            this.onReadRow(this.cursor, row);
            result[i] = row;
        }

        return result;
    }

    public static BookFact readFirstOrDefault(Cursor cursor) {
        BookFactReader reader = new BookFactReader();
        try {
            reader.setCursor(cursor);
            return reader.readFirstOrDefault();
        } finally {
            cursor.close();
        }
    }

    public static BookFact[] readAll(Cursor cursor) {
        BookFactReader reader = new BookFactReader();
        try {
            reader.setCursor(cursor);
            return reader.readAll();
        } finally {
            cursor.close();
        }
    }
}
