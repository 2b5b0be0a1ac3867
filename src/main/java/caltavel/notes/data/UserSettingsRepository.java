/*
 * Reads and writes the one UserSettings row kept per user; the write relies on the table's unique
 * userUuid so that an insert-or-replace swaps the old row out.
 */
package caltavel.notes.data;

import caltavel.android.sqlite.SQLiteInsertStatement;
import caltavel.android.sqlite.SQLiteQueryStatement;
import caltavel.notes.database.Schema;
import caltavel.notes.database.UserSettingsReader;
import caltavel.util.Assert;

import android.database.sqlite.SQLiteDatabase;

class UserSettingsRepository {

    public static UserSettings readUserSettings(SQLiteDatabase database, String userUuid) {
        Assert.assigned(userUuid);

        return UserSettingsReader.readFirstOrDefault(
            new SQLiteQueryStatement(database, Schema.UserSettings)
                .where
                .equal(Schema.UserSettings.userUuid, userUuid)
                .execute());
    }

    public static boolean writeUserSettings(SQLiteDatabase database, String userUuid, String selectedBookUuid) {
        Assert.assigned(userUuid);

        // selectedBookUuid may be null, which the nullable column accepts, so a replace can store
        // a user with no selected book.
        long rowId = new SQLiteInsertStatement(database, Schema.UserSettings)
            .values
            .put(Schema.UserSettings.userUuid, userUuid)
            .values
            .put(Schema.UserSettings.selectedBookUuid, selectedBookUuid)
            .insertOrReplace();

        // A result of -1 means the insert failed, and this turns it into an assertion failure
        // instead of a false return.
        Assert.check(rowId != -1L);

        return true;
    }
}
