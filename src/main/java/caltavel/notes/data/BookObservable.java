/*
 * Publishes one book to a subscriber. Once a book uuid is set, start, setBookUuid and each change
 * under the books URI read that book's row on a background thread and deliver it on the UI thread.
 * A null uuid suppresses loading. stop unregisters and clears the subscriber, so late results are
 * dropped.
 */
package caltavel.notes.data;

import caltavel.notes.providers.Contract;
import caltavel.util.Assert;

import android.content.Context;
import android.database.ContentObserver;
import android.os.AsyncTask;

public class BookObservable extends ContentObserver {

  private final Context application;
  private Subscriber subscriber;
  private String bookUuid;

  public BookObservable(Context application) {
    super(null);
    this.application = Assert.assigned(application).getApplicationContext();
  }

  public void setBookUuid(String bookUuid) {
    this.bookUuid = bookUuid;
    // Loads even before start; the result is discarded if no subscriber is set yet.
    forceLoad();
  }

  public void start(Subscriber subscriber) {
    Assert.check(this.subscriber == null);
    this.subscriber = subscriber;

    // true also matches descendant URIs, so a change to any single book URI triggers a reload.
    application.getContentResolver().registerContentObserver(Contract.Books.listUri(), true, this);
    forceLoad();
  }

  public void stop() {
    Assert.check(subscriber != null);
    application.getContentResolver().unregisterContentObserver(this);
    subscriber = null;
  }

  private void forceLoad() {
    if (bookUuid != null) {
      new ReadBookTask(bookUuid).execute();
    }
  }

  @Override
  public void onChange(boolean selfChange) {
    forceLoad();
  }

  private class ReadBookTask extends  AsyncTask<Void, Void, BookFact> {

    private final String bookUuid;

    public ReadBookTask(String bookUuid) {
      // Copied when the task is created, so a later setBookUuid does not change what this task
      // reads; forceLoad has already filtered out null.
      this.bookUuid = bookUuid;
    }

    @Override
    protected BookFact doInBackground(Void... params) {
      DatabaseRepository repository = new DatabaseRepository(application);
      try {
        return repository.readBook(bookUuid);
      } finally {
        repository.close();
      }
    }

    @Override
    protected void onPostExecute(BookFact book) {
      if (subscriber != null) {
        // book is null when no row matches the id.
        subscriber.onNextBook(book);
      }
    }
  }

  public interface Subscriber {
    void onNextBook(BookFact book);
  }
}
