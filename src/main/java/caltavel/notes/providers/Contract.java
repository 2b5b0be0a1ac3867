/*
 * Gives public names for the provider's URIs and columns. Each nested class pairs column names
 * taken from the database schema with path builders. The package-private path methods also serve
 * AppProvider as route patterns when given placeholders like :bookUuid. The public URI methods
 * prefix the same paths with the provider's content scheme and authority, so routes and client
 * URIs stay in step.
 */
package caltavel.notes.providers;

import caltavel.notes.database.Schema;

import android.net.Uri;

public class Contract {

    /**
     * path must start with a slash, since it is appended straight after the authority.
     */
    private static Uri buildUri( String path ) {
        return Uri.parse("content://com.alobarproductions.notes.NotesProvider" + path);
    }

    public static class Users {
        public static String _uuid = Schema.UserFact._uuid;
        public static String name = Schema.UserFact.name;
        public static String email = Schema.Account.email;

        static String listPath( ) {
            return "/accounts";
        }

        static String itemPath(String userUuid) {
            return listPath( ) + "/" + userUuid;
        }

        public static Uri listUri( ) {
            return buildUri(listPath( ));
        }
    }

    public static class Books {
        public static String _uuid = Schema.BookFact._uuid;
        public static String _sync = Schema.BookFact._sync;
        public static String _version = Schema.BookFact._version;
        public static String name = Schema.BookFact.name;

        static String listPath( ) {
            return "/books";
        }
        
        static String itemPath( String bookUuid ) {
            return listPath( ) + "/" + bookUuid;
        }

        /**
         * For example userBookListPath("u1") gives /accounts/u1/books, nested under the user's
         * item path.
         */
        static String userBookListPath( String userUuid ) {
            return Users.itemPath(userUuid) + "/books";
        }

        public static Uri listUri( ) {
            return buildUri(listPath( ));
        }

        /**
         * Here _uuid is a book uuid parameter that shadows the _uuid column field.
         */
        public static Uri itemUri(String _uuid) {
            return buildUri(itemPath(_uuid));
        }

        public static Uri userBookListUri( String userUuid ) {
            return buildUri(userBookListPath(userUuid));
        }
    }

    public static class Notes {
        public static String _uuid = Schema.NoteFact._uuid;
        public static String bookUuid = Schema.NoteFact.bookUuid;
        public static String text = Schema.NoteFact.text;

        static String listPath( ) {
            return "/notes";
        }
        
        static String itemPath( String noteId ) {
            return listPath( ) + "/" + noteId;
        }

        static String bookNotesListPath( String bookUuid ) {
            // For example bookNotesListPath("b7") gives /books/b7/notes.
            return Books.itemPath(bookUuid) + "/notes";
        }

        public static Uri itemUri(String noteUuid) {
            return buildUri(itemPath(noteUuid));
        }

        public static Uri listUri( ) {
            return buildUri(listPath( ));
        }
    }

    public static class UserBooks {
        public static Uri uri( ) {
            return buildUri("/userbooks");
        }
    }

    public static class Settings {
        public static Uri uri( ) {
            return buildUri("/settings");
        }
    }   
}
