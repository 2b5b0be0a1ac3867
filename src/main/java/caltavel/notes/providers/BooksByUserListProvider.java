/*
 * Lists the books of the user whose uuid is the route's userUuid value, read from BookByUser and
 * sorted by book name ascending. The projection, selection, arguments and sort order passed in are
 * ignored, and insert and update throw.
 */
package caltavel.notes.providers;

import caltavel.android.sqlite.SQLiteQueryStatement;
import caltavel.notes.database.Schema;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Map;

class BooksByUserListProvider extends AbstractProvider {

    public BooksByUserListProvider(Context context) {
        super(context, "vnd.android.cursor.dir/vnd.alobarproductions.book");
    }

    private static String getUserUuid(Map<String, String> routeParams) {
        return routeParams.get("userUuid");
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
            "BookByUser"
        ).where
        .equal(Schema.UserBookFact.userUuid, getUserUuid(routeParams))
        .order
        .asc(Schema.BookFact.name)
        .execute( );

        // Watching the per-user list URI means a notifyChange on Contract.Books.userBookListUri
        // for this user reaches this cursor.
        result.setNotificationUri(
            resolver, Contract.Books.userBookListUri(getUserUuid(routeParams))
        );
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
