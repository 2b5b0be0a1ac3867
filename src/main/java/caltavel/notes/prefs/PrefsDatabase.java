/*
 * Opens the preference database through its own helper and reads or writes single named values,
 * announcing each write on a per-name URI such as getNotificationUri("journalLevel"). Callers must
 * close each instance; readJournalLevel follows the open, read, close pattern.
 */
package caltavel.notes.prefs;

import caltavel.util.Assert;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class PrefsDatabase {

	private static final Uri BaseUri = Uri.parse("content://com.alobarproductions.notes/prefs/");

	public static Uri getNotificationUri( String name ) {
		return Uri.withAppendedPath(BaseUri, name);
	}

	private final PrefsSchema helper;
	private final ContentResolver resolver;

	public PrefsDatabase( Context context ) {
		Context app = Assert.assigned(context).getApplicationContext( );

		helper = new PrefsSchema(app);
		resolver = context.getContentResolver( );
	}

	public void close( ) {
		helper.close( );
	}

	public void writePref( String name, String value ) {
		SQLiteDatabase db = helper.getWritableDatabase( );
		PrefsSchema2.writePref(db, name, value);
		// Notifying after the update lets observers registered on this name, such as
		// JournalLevelContent, re-read the new value.
		resolver.notifyChange(getNotificationUri(name), null);
	}

	public String readPref( String name ) {
		SQLiteDatabase db = helper.getReadableDatabase( );
		return PrefsSchema2.readPref(db, name);
	}

	public static String readJournalLevel( Context context ) {
		PrefsDatabase prefs = new PrefsDatabase(context);
        
        try {
            return prefs.readPref("journalLevel");
        }
        finally {
            prefs.close();
        }
	}
}
