package caltavel.android.sqlite;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;

/**
 * Cursor that closes the database it was read from when it is closed itself.
 */
public class DatabaseCursor extends CursorWrapper {
    private final SQLiteDatabase database;

    public DatabaseCursor(SQLiteDatabase database, Cursor cursor) {
        super(cursor);
        this.database = database;
    }

    @Override
    public void close() {
        // The wrapped cursor closes before the database, so whoever closes this cursor also closes
        // the database.
        super.close();
        database.close();
    }
}
