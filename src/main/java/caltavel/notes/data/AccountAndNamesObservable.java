/*
 * Watches the users content URI and, on each change, reruns the AccountAndName query on a
 * background thread and hands the resulting cursor to one subscriber on the UI thread. start and
 * stop must alternate, which the assertions enforce. stop unregisters, sends a null cursor so the
 * subscriber can let go of its previous one, and clears the reference. Any load still in flight
 * after that closes its cursor instead of delivering it.
 */
package caltavel.notes.data;

import caltavel.android.sqlite.DatabaseCursor;
import caltavel.android.sqlite.SQLiteQueryStatement;
import caltavel.notes.database.AppOpenHelper;
import caltavel.notes.providers.Contract;
import caltavel.util.Assert;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

public class AccountAndNamesObservable extends ContentObserver {

  private final Context application;
  private Subscriber subscriber;

  public AccountAndNamesObservable(Context application) {
    super(null);
    this.application = Assert.assigned(application);
  }

  public void start(Subscriber subscriber) {
    Assert.check(this.subscriber == null);
    this.subscriber = subscriber;

    // true also matches descendant URIs, so a change to any single user URI below the list URI
    // triggers a reload too.
    application.getContentResolver().registerContentObserver(Contract.Users.listUri(), true, this);
    forceLoad();
  }

  public void stop() {
    Assert.check(subscriber != null);
    application.getContentResolver().unregisterContentObserver(this);
    subscriber.onNextAccountAndNames(null);
    subscriber = null;
  }

  private void forceLoad() {
    new ReadAccountsTask().execute();
  }

  @Override
  public void onChange(boolean selfChange) {
    forceLoad();
  }

  private class ReadAccountsTask extends AsyncTask<Void, Void, Cursor> {

    @Override
    protected Cursor doInBackground(Void... params) {
      // A new helper is opened for each load, and the cursor built from it is passed whole to
      // onPostExecute.
      SQLiteDatabase db = new AppOpenHelper(application).getReadableDatabase();
      return new DatabaseCursor(db, new SQLiteQueryStatement(db, "AccountAndName").execute());
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
      // stop may run while the query is still in flight; an undelivered cursor has no other
      // holder, so it must be closed here.
      if (subscriber != null) {
        subscriber.onNextAccountAndNames(cursor);
      } else {
        cursor.close();
      }
    }
  }

  public interface Subscriber {
    void onNextAccountAndNames(Cursor accounts);
  }
}
