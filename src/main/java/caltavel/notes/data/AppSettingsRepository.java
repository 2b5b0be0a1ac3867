/*
 * Treats the AppSettings table as a single settings row. The update has no WHERE clause, so it
 * rewrites every existing row, and an insert happens only when the table is empty. readAppSettings
 * returns whichever row the cursor yields first.
 */
package caltavel.notes.data;

import caltavel.android.sqlite.SQLiteInsertStatement;
import caltavel.android.sqlite.SQLiteQueryStatement;
import caltavel.android.sqlite.SQLiteUpdateStatement;
import caltavel.notes.database.AppSettingsReader;
import caltavel.notes.database.Schema;
import caltavel.util.Assert;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

class AppSettingsRepository {

  public static AppSettings readAppSettings(SQLiteDatabase db) {
    Cursor cursor = new SQLiteQueryStatement(db, Schema.AppSettings).execute();
    return AppSettingsReader.readFirstOrDefault(cursor);
  }

  public static boolean writeAppSettings(SQLiteDatabase db, String selectedUserUuid) {
    // Update first: on a fresh database it changes 0 rows, so createAppSettings inserts the first
    // row, and later calls take the update path.
    Assert.check(updateAppSettings(db, selectedUserUuid) || createAppSettings(db, selectedUserUuid));
    return true;
  }

  /**
   * No where clause, so every row receives the new value.
   */
  private static boolean updateAppSettings(SQLiteDatabase db, String selectedUserUuid) {
    int rows = new SQLiteUpdateStatement(db, Schema.AppSettings)
        .values.put(Schema.AppSettings.selectedUserUuid, selectedUserUuid)
        .execute();
    return rows > 0;
  }

  private static boolean createAppSettings(SQLiteDatabase db, String selectedUserUuid) {
    long id = new SQLiteInsertStatement(db, Schema.AppSettings)
        .values.put(Schema.AppSettings.selectedUserUuid, selectedUserUuid)
        .execute();
    return id != -1;
  }
}
