/*
 * Opens prefs.db at version 2. A new file gets the current schema, and any older version is
 * upgraded by dropping the old table and recreating the new one with its defaults, discarding
 * stored values.
 */
package caltavel.notes.prefs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PrefsSchema extends SQLiteOpenHelper {

	public PrefsSchema( Context context ) {
		super(context, "prefs.db", null, 2);
	}

	@Override
	public void onCreate( SQLiteDatabase db ) {
		PrefsSchema2.createSchema(db);
	}

	@Override
	public void onOpen( SQLiteDatabase db ) {
	}

	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
        PrefsSchema2.upgradeSchema(db);
	}
}
