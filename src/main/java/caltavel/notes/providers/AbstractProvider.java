/*
 * Base for the per-route handlers that AppProvider dispatches to. Each handler keeps the context,
 * its own AppOpenHelper and the content resolver, and reports a fixed MIME type given at
 * construction. Subclasses implement query, insert and update, receiving in routeParams the
 * placeholder values that routing pulled from the URI path, alongside the usual ContentProvider
 * arguments.
 */
package caltavel.notes.providers;

import caltavel.notes.database.AppOpenHelper;
import caltavel.util.Assert;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Map;

abstract class AbstractProvider {

    protected Context context;
    protected SQLiteOpenHelper helper;
    protected ContentResolver resolver;

    protected String type;

    public AbstractProvider(Context context, String type) {
        this.context = Assert.assigned(context);
        this.helper = new AppOpenHelper(context);
        this.resolver = context.getContentResolver( );

        this.type = type;
    }

    public String getType( ) {
        return type;
    }

    public abstract Cursor query(
            Uri uri, Map<String, String> routeParams, String[] projection,
            String selection, String[] selectionArgs, String sortOrder
    );

    public abstract Uri insert(
            Uri uri, Map<String, String> routeParams, ContentValues values
    );

    public abstract int update(
            Uri uri, Map<String, String> routeParams, ContentValues values,
            String selection, String[] selectionArgs
    );
}
