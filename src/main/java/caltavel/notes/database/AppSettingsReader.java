/*
 * Reads the first row of an AppSettings query into an AppSettings object, or returns null when
 * there is none, and closes the cursor afterwards.
 */
package caltavel.notes.database;

import caltavel.notes.data.AppSettings;

import android.database.Cursor;

public class AppSettingsReader {
    private Cursor cursor;
    private int selectedUserUuidColumnIndex;

    public void setCursor(Cursor value) {
        this.cursor = value;
        // Throws at once if the query did not select selectedUserUuid.
        this.selectedUserUuidColumnIndex = value.getColumnIndexOrThrow("selectedUserUuid");
    }

    private void onReadRow(Cursor cursor, AppSettings row) {
        row.selectedUserUuid = cursor.getString(this.selectedUserUuidColumnIndex);
    }

    public AppSettings readFirstOrDefault() {
        if (this.cursor.moveToNext()) {
            AppSettings row = new AppSettings();
            this.onReadRow(this.cursor, row);
            return row;
        } else {
            return null;
        }
    }

    public static AppSettings readFirstOrDefault(Cursor cursor) {
        AppSettingsReader reader = new AppSettingsReader();
        try {
            reader.setCursor(cursor);
            return reader.readFirstOrDefault();
        } finally {
            // Closing in finally releases the cursor even when the column lookup throws.
            cursor.close();
        }
    }
}
