/*
 * Publishes the name and email of one user. Once a user id is set, start, setUserUuid and each
 * change under the users URI read that user's Account and UserFact rows in the background and
 * report them on the UI thread. Loads are skipped while no id is set, so start and setUserUuid may
 * come in either order. stop unregisters and drops the subscriber, and results that arrive after
 * that are discarded.
 */
package caltavel.notes.data;

import caltavel.notes.providers.Contract;
import caltavel.util.Assert;

import android.content.Context;
import android.database.ContentObserver;
import android.os.AsyncTask;

public class AccountObservable extends ContentObserver {

  private final Context application;
  private Subscriber subscriber;
  private String userUuid;

  public AccountObservable(Context application) {
    super(null);
    // Keeps only the application context, so the observer does not hold on to an Activity.
    this.application = Assert.assigned(application).getApplicationContext();
  }

  public void start(Subscriber subscriber) {
    Assert.check(this.subscriber == null);
    this.subscriber = subscriber;

    application.getContentResolver().registerContentObserver(Contract.Users.listUri(), true, this);
    forceLoad();
  }

  public void stop() {
    Assert.check(subscriber != null);
    application.getContentResolver().unregisterContentObserver(this);
    subscriber = null;
  }

  public void setUserUuid(String userUuid) {
    this.userUuid = userUuid;
    // Reloads at once, even before start; with no subscriber the result is dropped in
    // onPostExecute. Passing null stops further loads but does not clear the values already
    // reported.
    forceLoad();
  }

  private void forceLoad() {
    if (userUuid != null) {
      new ReadAccountTask(userUuid).execute();
    }
  }

  @Override
  public void onChange(boolean selfChange) {
    forceLoad();
  }

  private class ReadAccountTask extends AsyncTask<Void, Void, Void> {

    /**
     * Captured when the task is created, so a later setUserUuid cannot change which user this task
     * reports.
     */
    private final String userUuid;
    private Account account;
    private UserFact user;

    public ReadAccountTask(String userUuid) {
      this.userUuid = Assert.assigned(userUuid);
    }

    @Override
    protected Void doInBackground(Void... params) {
      DatabaseRepository repository = new DatabaseRepository(application);
      try {
        account = repository.readAccount(userUuid);
        user = repository.readUser(userUuid);
      } finally {
        // Closed in finally, so the repository is released even if a read throws.
        repository.close();
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void ignored) {
      if (subscriber != null) {
        // Either row may be missing, and the subscriber then gets null for that value; an account
        // with no user row yields (id, null, email).
        String name = user != null ? user.name : null;
        String email = account != null ? account.email : null;
        subscriber.onNextAccount(userUuid, name, email);
      }
    }
  }

  public interface Subscriber {
    void onNextAccount(String userUuid, String name, String email);
  }
}
