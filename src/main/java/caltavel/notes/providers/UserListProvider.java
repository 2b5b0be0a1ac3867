/*
 * Returns every row of AccountAndName as the user list, with no filter or order, under a cursor
 * watching the user list URI. The projection, selection, arguments and sort order passed in are
 * ignored, and insert and update throw.
 */
package caltavel.notes.providers;

import caltavel.android.sqlite.SQLiteQueryStatement;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Map;

class UserListProvider extends AbstractProvider {

    public UserListProvider(Context context) {
        super(context, "vnd.android.cursor.dir/vnd.alobarproductions.user");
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
            "AccountAndName"
        ).execute( );
        
        // A notifyChange on Contract.Users.listUri, that is /accounts, reaches this cursor.
        result.setNotificationUri(resolver, Contract.Users.listUri( ));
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
