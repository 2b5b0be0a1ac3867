/*
 * Handles a single user's path but only reports the item MIME type for users; query, insert and
 * update each throw UnsupportedOperationException, which AppProvider passes on to the caller.
 */
package caltavel.notes.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Map;

class UserItemProvider extends AbstractProvider {

    public UserItemProvider(Context context) {
        // The item type marks this route as one user, beside the dir type of UserListProvider.
        super(context, "vnd.android.cursor.item/vnd.alobarproductions.user");
    }

    @Override
    public Cursor query(Uri uri, Map<String, String> routeParams, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException( );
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
