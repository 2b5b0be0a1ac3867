/*
 * Lists the notes of the book whose uuid is the route's bookUuid value, read from Note with no
 * sort order applied. Projection, selection, arguments and sort order are ignored, and insert and
 * update throw.
 */
package caltavel.notes.providers;

import caltavel.android.sqlite.SQLiteQueryStatement;
import caltavel.notes.database.Schema;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Map;

class NotesByBookListProvider extends AbstractProvider {

    public NotesByBookListProvider(Context context) {
        super(context, "vnd.android.cursor.dir/vnd.alobarproductions.note");
    }

    private static String getBookUuid(Map<String, String> routeParams) {
        return routeParams.get("bookUuid");
    }

    @Override
    public Cursor query(
        Uri uri,
        Map<String, String> routeParams,
        String[] projection,
        String selection,
        String[] selectionArgs,
        String sortOrder
    ) {
        Cursor result = new SQLiteQueryStatement(
            helper.getReadableDatabase( ),
            "Note"
        ).where
        .equal(Schema.NoteFact.bookUuid, getBookUuid(routeParams))
        .execute( );

        // Unlike the filter, the notification URI is the shared /notes list URI rather than one
        // per book, so a notifyChange there reaches the cursors of every book.
        result.setNotificationUri(resolver, Contract.Notes.listUri( ));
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
