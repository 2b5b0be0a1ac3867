/*
 * Returns the note whose uuid is the route's noteUuid value, read from Note, as a cursor that
 * watches that note's own item URI. Projection, selection, arguments and sort order are ignored,
 * and insert and update throw.
 */
package caltavel.notes.providers;

import caltavel.android.sqlite.SQLiteQueryStatement;
import caltavel.notes.database.Schema;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Map;

class NoteItemProvider extends AbstractProvider {

    public NoteItemProvider(Context context) {
        super(context, "vnd.android.cursor.item/vnd.alobarproductions.note");
    }

    private static String getNoteUuid(Map<String, String> routeParams) {
        return routeParams.get("noteUuid");
    }

    @Override
    public Cursor query(
            Uri uri, Map<String, String> routeParams, String[] projection,
            String selection, String[] selectionArgs, String sortOrder
    ) {

        Cursor result = new SQLiteQueryStatement(
            helper.getReadableDatabase( ),
            "Note"
        ).where
        .equal(Schema.NoteFact._uuid, getNoteUuid(routeParams))
        .execute( );

        // The notification URI is rebuilt from the same noteUuid, so a notifyChange on
        // Contract.Notes.itemUri for this note reaches this cursor.
        result.setNotificationUri(resolver, Contract.Notes.itemUri(getNoteUuid(routeParams)));
        return result;
    }

    @Override
    public Uri insert(Uri uri, Map<String, String> routeParams, ContentValues values) {
        throw new UnsupportedOperationException( );
    }

    @Override
    public int update(Uri uri, Map<String, String> routeParams, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException( );
    }
}
