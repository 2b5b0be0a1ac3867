/*
 * Defines the version 2 Preferences table of key and value text columns, seeded with journalLevel
 * set to info, and reads or writes one value by key. Keys are not declared unique, so uniqueness
 * rests on inserting each key once. writePref's assertion that exactly one row changed fails if a
 * key is missing or duplicated.
 */
package caltavel.notes.prefs;

import caltavel.android.sqlite.SQLiteUtil;
import caltavel.util.Assert;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PrefsSchema2 {

	private static final String createPrefsTableStatement =
		"CREATE TABLE " + SQLiteUtil.enquote("Preferences") + " (" +
			SQLiteUtil.enquote("key") + " TEXT NOT NULL, " +
			SQLiteUtil.enquote("value") + " TEXT" +
		")";

	static void createAndInitPrefsTable( SQLiteDatabase db ) {
		db.execSQL(createPrefsTableStatement);
		insertPref(db, "journalLevel", "info");
	}

	static void insertPref( SQLiteDatabase db, String key, String value ) {
		ContentValues values = new ContentValues( );
		values.put("key", key);
		values.put("value", value);

		long id = db.insertOrThrow("Preferences", null, values);
		Assert.check(id > 0);
	}

	public static void createSchema( SQLiteDatabase db ) {
		createAndInitPrefsTable(db);
	}

	public static void upgradeSchema( SQLiteDatabase db ) {
		// Dropping first means the upgrade requires the old Prefs table to exist, since a plain
		// DROP TABLE fails otherwise.
		PrefsSchema1.dropPrefsTable(db);

		createAndInitPrefsTable(db);
	}

	public static String readPref( SQLiteDatabase db, String key ) {
		String sql = "select value from Preferences where key = ?";
		Cursor cursor = db.rawQuery(sql, new String[] {key});

		try {
			boolean exists = cursor.moveToFirst( );
			// A missing key fails this assertion; an existing key may still return null, since the
			// value column allows it.
			Assert.check(exists, "Missing preference %s", key);

			return cursor.getString(0);
		}
		finally {
			cursor.close( );
		}
	}

	public static void writePref( SQLiteDatabase db, String key, String value ) {
		ContentValues values = new ContentValues( );
		values.put("value", value);

        int rowsAffected = db.updateWithOnConflict(
            "Preferences", values, "key = ?", new String[] {key},
            SQLiteDatabase.CONFLICT_ABORT
        );
		Assert.check(rowsAffected == 1);
	}

}
