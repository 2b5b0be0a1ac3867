/*
 * Removes the version 1 Prefs table; the version 2 upgrade calls it before recreating preferences.
 */
package caltavel.notes.prefs;

import android.database.sqlite.SQLiteDatabase;

@Deprecated
public class PrefsSchema1 {
	
	static void dropPrefsTable( SQLiteDatabase db ) {
		db.execSQL(dropPrefsTableStatement);
	}

	private static final String dropPrefsTableStatement =
		"drop table Prefs";
}
