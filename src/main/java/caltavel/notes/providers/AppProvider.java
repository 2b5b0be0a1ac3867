/*
 * Acts as the single content provider and routes each URI path to an AbstractProvider handler.
 * onCreate registers six path patterns, built from Contract with placeholders such as :userUuid.
 * Each call then matches the request path, extracts the placeholder values and forwards them with
 * the original arguments to the matched handler. Unmatched paths and every delete throw
 * UnsupportedOperationException.
 */
package caltavel.notes.providers;

import caltavel.util.router.Route;
import caltavel.util.router.Router;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.Map;

public class AppProvider extends ContentProvider {
    
    private Router<AbstractProvider> router;
        
    public AppProvider( ) {
    }

    @Override
    public boolean onCreate( ) {
        // Patterns are /accounts, /accounts/:userUuid, /books/:bookUuid,
        // /accounts/:userUuid/books, /books/:bookUuid/notes and /notes/:noteUuid; each handler
        // reads its value by the name without the colon.
        router = new Router<AbstractProvider>( );
        
        router.register(Contract.Users.listPath( ), new UserListProvider(getContext( )));
        router.register(Contract.Users.itemPath(":userUuid"), new UserItemProvider(getContext( )));
        router.register(Contract.Books.itemPath(":bookUuid"), new BookItemProvider(getContext( )));
        router.register(Contract.Books.userBookListPath(":userUuid"), new BooksByUserListProvider(getContext( )));
        router.register(Contract.Notes.bookNotesListPath(":bookUuid"), new NotesByBookListProvider(getContext( )));
        router.register(Contract.Notes.itemPath(":noteUuid"), new NoteItemProvider(getContext( )));
        
        return true;
    }

    @Override
    public String getType( Uri uri ) {
        Route<AbstractProvider> route = match(uri.getPath( ));
        return route.controller( ).getType( );
    }

    @Override
    public synchronized Cursor query(
            Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder
    ) {
        Route<AbstractProvider> route = match(uri.getPath( ));
        // The path is handed to the router twice, once to find the route and once to pull its
        // parameter values.
        Map<String,String> params = route.params(uri.getPath( ));
        
        return route.controller( ).query(
                uri, params, projection, selection, selectionArgs, sortOrder
        );
    }

    @Override
    public synchronized Uri insert( Uri uri, ContentValues values ) {
        Route<AbstractProvider> route = match(uri.getPath( ));
        Map<String,String> params = route.params(uri.getPath( ));
        
        return route.controller( ).insert(uri, params, values);
    }

    @Override
    public synchronized int update(
            Uri uri, ContentValues values, String selection,
            String[] selectionArgs
    ) {
        Route<AbstractProvider> route = match(uri.getPath( ));
        Map<String,String> params = route.params(uri.getPath( ));
        
        return route.controller( ).update(
            uri, params, values, selection, selectionArgs
        );
    }

    @Override
    public synchronized int delete(
            Uri uri, String selection, String[] selectionArgs
    ) {
        throw new UnsupportedOperationException("Deleting content is unsupported");
    }

    /**
     * Turns a missing route into an exception naming the path, so a handler is never looked up on
     * a null route.
     */
    private Route<AbstractProvider> match( String path ) {
        Route<AbstractProvider> result = router.match(path);

        if (result == null) {
            throw new UnsupportedOperationException(
                    String.format("Unsupported content path: %s", path)
            );
        }
        
        return result;
    }
}
