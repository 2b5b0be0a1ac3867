package caltavel.notes.database;

import caltavel.notes.data.UserSettings;

import android.database.Cursor;

/**
 * The Class UserSettingsReader.
 */
public class UserSettingsReader
{
    /** The user uuid column index. */
    private int userUuidColumnIndex;

    /** The selected book uuid column index. */
    private int selectedBookUuidColumnIndex;

    /** The cursor to read from. */
    private Cursor cursor;

    /**
     * Sets the cursor to read from.
     * @param cursor The cursor.
     */
    public void setCursor(Cursor cursor)
    {
        // Both columns must be in the query, or getColumnIndexOrThrow throws
        // IllegalArgumentException.
        this.cursor = cursor;
        userUuidColumnIndex = cursor.getColumnIndexOrThrow("userUuid");
        selectedBookUuidColumnIndex = cursor.getColumnIndexOrThrow("selectedBookUuid");
    }

    /**
     * Reads row data from cursor to entity.
     * @param cursor The cursor.
     * @param row The entity.
     */
    private void onReadRow(Cursor cursor, UserSettings row)
    {
        row.userUuid = cursor.getString(userUuidColumnIndex);
        row.selectedBookUuid = cursor.getString(selectedBookUuidColumnIndex);
    }

    /**
     * Read first entity from cursor or return null.
     * @return The entity.
     */
    public UserSettings readFirstOrDefault()
    {
        UserSettings row;
        // Only one row is read; on a fresh cursor that is the first, and null means there are no
        // rows.
        if (cursor.moveToNext())
        {
            row = new UserSettings();
            onReadRow(cursor, row);
        }
        else
        {
            row = null;
        }
        return row;
    }

    /**
     * Read entity.
     * @param cursor The cursor.
     * @return The first entity.
     */
    public static UserSettings readFirstOrDefault(Cursor cursor)
    {
        UserSettingsReader reader = new UserSettingsReader();
        try
        {
            reader.setCursor(cursor);
            return reader.readFirstOrDefault();
        }
        finally
        {
            // Always closes the cursor, also when the read throws, so the caller gives up
            // ownership.
            cursor.close();
        }
    }

}
