/*
 * Keeps a subscriber supplied with a cursor of the books linked to one user, ordered by book name,
 * and reloads it on a background task whenever the books list or user-book URIs report a change.
 * subscribe registers the observer and loads once, setUserUuid loads again for a new user, and
 * stop unregisters and hands the subscriber null. Nothing is loaded until a user uuid is set, and
 * a cursor that arrives after stop is closed instead of delivered.
 */
package caltavel.notes.data;

import caltavel.android.sqlite.DatabaseCursor;
import caltavel.android.sqlite.SQLiteQueryStatement;
import caltavel.notes.database.AppOpenHelper;
import caltavel.notes.database.Schema;
import caltavel.notes.providers.Contract;
import caltavel.util.Assert;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

public class BooksByUserObservable extends ContentObserver {

    private Subscriber subscriber;

    private String userUuid;

    public BooksByUserObservable(Context context) {
        // With no Handler, onChange is called directly on whatever thread dispatches the change.
        super(null);
        application = Assert.assigned(context).getApplicationContext();
    }

    /**
     * Can be called before subscribe; that load finds no subscriber and its cursor is closed. A
     * null uuid skips loading and leaves the last delivered cursor with the subscriber.
     */
    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
        forceLoad();
    }

    /**
     * Only one subscriber at a time; subscribing twice without stop fails the check. Both
     * registrations pass true, so changes to URIs below these also trigger onChange.
     */
    public void subscribe(Subscriber subscriber) {
        Assert.check(this.subscriber == null);
        this.subscriber = subscriber;
        application.getContentResolver().registerContentObserver(Contract.Books.listUri(), true, this);
        application.getContentResolver().registerContentObserver(Contract.UserBooks.uri(), true, this);
        forceLoad();
    }

    public void stop() {
        Assert.check(this.subscriber != null);
        application.getContentResolver().unregisterContentObserver(this);
        // Null tells the subscriber to let go of the cursor it was last given.
        subscriber.onNextBooksByUser(null);
        subscriber = null;
    }

    private void forceLoad() {
        if (userUuid != null) {
            new ReadBooksByUserTask(userUuid).execute();
        }
    }

    @Override public void onChange(boolean selfChange) {
        forceLoad();
    }

    public interface Subscriber {
        void onNextBooksByUser(Cursor books);
    }

    private final Context application;

    /**
     * Captures the uuid when created, so a later setUserUuid does not change a query already
     * running.
     */
    private class ReadBooksByUserTask extends AsyncTask<Void, Void, Cursor> {
        public ReadBooksByUserTask(String userUuid) {
            this.userUuid = userUuid;
        }

        private final String userUuid;

        @Override protected Cursor doInBackground(Void... params) {
            AppOpenHelper helper = new AppOpenHelper(application);
            SQLiteDatabase db = helper.getReadableDatabase();
            SQLiteQueryStatement query = new SQLiteQueryStatement(db, "BookByUser");
            // Reads the BookByUser source filtered on the user uuid and sorted by ascending book
            // name, wrapping the result together with its database.
            return new DatabaseCursor(db, query.where.equal(Schema.UserBookFact.userUuid, userUuid).order.asc(Schema.BookFact.name).execute());
        }

        @Override protected void onPostExecute(Cursor cursor) {
            if (subscriber != null) {
                subscriber.onNextBooksByUser(cursor);
            } else {
                // A result nobody will receive is closed here so it is not left open.
                cursor.close();
            }
        }
    }
}
