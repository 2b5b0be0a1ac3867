package caltavel.notes.database;

import caltavel.notes.data.UserFact;

import android.database.Cursor;

/**
 * The Class UserFactReader.
 */
public class UserFactReader
{
    /** The _actor column index. */
    private int _actorColumnIndex;

    /** The _action column index. */
    private int _actionColumnIndex;

    /** The _version column index. */
    private int _versionColumnIndex;

    /** The _uuid column index. */
    private int _uuidColumnIndex;

    /** The name column index. */
    private int nameColumnIndex;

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
        // Indexes are cached once per cursor. getColumnIndexOrThrow throws
        // IllegalArgumentException if the query leaves out any of the six columns.
        this.cursor = cursor;
        _actorColumnIndex = cursor.getColumnIndexOrThrow("_actor");
        _actionColumnIndex = cursor.getColumnIndexOrThrow("_action");
        _versionColumnIndex = cursor.getColumnIndexOrThrow("_version");
        _uuidColumnIndex = cursor.getColumnIndexOrThrow("_uuid");
        nameColumnIndex = cursor.getColumnIndexOrThrow("name");
        _syncColumnIndex = cursor.getColumnIndexOrThrow("_sync");
    }

    /**
     * Reads row data from cursor to entity.
     * @param cursor The cursor.
     * @param row The entity.
     */
    private void onReadRow(Cursor cursor, UserFact row)
    {
        row._actor = cursor.getString(_actorColumnIndex);
        row._action = cursor.getInt(_actionColumnIndex);
        row._version = cursor.getLong(_versionColumnIndex);
        row._uuid = cursor.getString(_uuidColumnIndex);
        row.name = cursor.getString(nameColumnIndex);
        row._sync = cursor.getInt(_syncColumnIndex);
    }

    /**
     * Read first entity from cursor or return null.
     * @return The entity.
     */
    public UserFact readFirstOrDefault()
    {
        UserFact row;
        // Advances from the current position, so a fresh cursor yields its first row. Returns null
        // when no row remains.
        if (cursor.moveToNext())
        {
            row = new UserFact();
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
    public UserFact[] readAll()
    {
        // Expects an unread cursor, because it advances getCount() times from the start. Zero rows
        // give an empty array rather than null.
        UserFact[] result = new UserFact[cursor.getCount()];
        for (int index = 0; index < result.length; ++index)
        {
            UserFact row = new UserFact();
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
    public static UserFact readFirstOrDefault(Cursor cursor)
    {
        UserFactReader reader = new UserFactReader();
        try
        {
            reader.setCursor(cursor);
            return reader.readFirstOrDefault();
        }
        finally
        {
            // Closed in finally, so the cursor belongs to this call and is released even if
            // reading throws.
            cursor.close();
        }
    }


    /**
     * Read entities.
     * @param cursor The cursor.
     * @return The entities.
     */
    public static UserFact[] readAll(Cursor cursor)
    {
        UserFactReader reader = new UserFactReader();
        try
        {
            reader.setCursor(cursor);
            return reader.readAll();
        }
        finally
        {
            // Same ownership rule as readFirstOrDefault: the cursor is closed on return or on
            // exception.
            cursor.close();
        }
    }

}
