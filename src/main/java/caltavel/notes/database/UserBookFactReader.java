package caltavel.notes.database;

import caltavel.notes.data.UserBookFact;

import android.database.Cursor;

/**
 * The Class UserBookFactReader.
 */
public class UserBookFactReader
{
    /** The user uuid column index. */
    private int userUuidColumnIndex;

    /** The book uuid column index. */
    private int bookUuidColumnIndex;

    /** The _actor column index. */
    private int _actorColumnIndex;

    /** The _action column index. */
    private int _actionColumnIndex;

    /** The _version column index. */
    private int _versionColumnIndex;

    /** The _sync column index. */
    private int _syncColumnIndex;

    /** The cursor to read from. */
    private Cursor cursor;

    /**
     * Sets the cursor to read from.
     * @param cursor The cursor.
     */
    public void setCursor(Cursor cursor)
    {
        // Column indexes are looked up once here, so per-row reads skip name lookups. A cursor
        // missing any of these six columns makes getColumnIndexOrThrow throw
        // IllegalArgumentException, so the query must select all of them.
        this.cursor = cursor;
        _actorColumnIndex = cursor.getColumnIndexOrThrow("_actor");
        _actionColumnIndex = cursor.getColumnIndexOrThrow("_action");
        _versionColumnIndex = cursor.getColumnIndexOrThrow("_version");
        userUuidColumnIndex = cursor.getColumnIndexOrThrow("userUuid");
        bookUuidColumnIndex = cursor.getColumnIndexOrThrow("bookUuid");
        _syncColumnIndex = cursor.getColumnIndexOrThrow("_sync");
    }

    /**
     * Reads row data from cursor to entity.
     * @param cursor The cursor.
     * @param row The entity.
     */
    private void onReadRow(Cursor cursor, UserBookFact row)
    {
        row._actor = cursor.getString(_actorColumnIndex);
        row._action = cursor.getInt(_actionColumnIndex);
        row._version = cursor.getLong(_versionColumnIndex);
        row.userUuid = cursor.getString(userUuidColumnIndex);
        row.bookUuid = cursor.getString(bookUuidColumnIndex);
        row._sync = cursor.getInt(_syncColumnIndex);
    }

    /**
     * Read first entity from cursor or return null.
     * @return The entity.
     */
    public UserBookFact readFirstOrDefault()
    {
        UserBookFact row;
        // moveToNext reads the row after the current position, so on a fresh cursor this is the
        // first row. Null means no further row.
        if (cursor.moveToNext())
        {
            row = new UserBookFact();
            onReadRow(cursor, row);
        }
        else
        {
            row = null;
        }
        return row;
    }

    /**
     * Read all entities.
     * @return The entities.
     */
    public UserBookFact[] readAll()
    {
        // Assumes the cursor is still before its first row, since it steps exactly getCount()
        // times. An empty cursor gives an empty array, never null.
        UserBookFact[] result = new UserBookFact[cursor.getCount()];
        for (int index = 0; index < result.length; ++index)
        {
            UserBookFact row = new UserBookFact();
            cursor.moveToNext();
            onReadRow(cursor, row);
            result[index] = row;
        }
        return result;
    }

    /**
     * Read entity.
     * @param cursor The cursor.
     * @return The first entity.
     */
    public static UserBookFact readFirstOrDefault(Cursor cursor)
    {
        UserBookFactReader reader = new UserBookFactReader();
        try
        {
            reader.setCursor(cursor);
            return reader.readFirstOrDefault();
        }
        finally
        {
            // The cursor is closed even when setCursor or the read throws, so the caller must not
            // use it after this call.
            cursor.close();
        }
    }


    /**
     * Read entities.
     * @param cursor The cursor.
     * @return The entities.
     */
    public static UserBookFact[] readAll(Cursor cursor)
    {
        UserBookFactReader reader = new UserBookFactReader();
        try
        {
            reader.setCursor(cursor);
            return reader.readAll();
        }
        finally
        {
            cursor.close();
        }
    }

}
