/*
 * Runs each platform-requested sync in two stages. First it subscribes push topics for every
 * account's user and books, then it uploads and downloads facts for each syncable account through
 * SyncInteractor. Each stage opens its own DatabaseRepository and closes it in a finally block.
 * Each stage also catches every Throwable, so a failing GCM stage does not stop the backend stage.
 * Results reach the platform only through the SyncResult counters for authentication and network
 * errors; other failures are only logged.
 */
package caltavel.notes.sync;

import caltavel.android.log.TagJournal;
import caltavel.notes.app.AppNotification;
import caltavel.notes.app.NotesApplication;
import caltavel.notes.backend.RestBackendApi;
import caltavel.notes.backend.RestBackendFactory;
import caltavel.notes.data.DatabaseRepository;
import caltavel.notes.data.UserBookFact;
import caltavel.notes.data.UserFact;
import caltavel.notes.exceptions.AuthenticationException;
import caltavel.notes.exceptions.NetworkException;
import caltavel.notes.gcm.GcmTopics;
import caltavel.notes.repository.Repository;
import caltavel.notes.util.SyncException;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.alobarproductions.notes.R;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    TagJournal journal = new TagJournal(
            NotesApplication.journal,
            SyncAdapter.class.getSimpleName());

    public SyncAdapter(Context context) {
        // Passing true lets the base class handle initialization requests by marking the account
        // syncable for the authority.
        super(context, true);
    }

    @Override
    public void onSyncCanceled(Thread thread) {
        super.onSyncCanceled(thread);
        journal.v("onSyncCanceled(thread: %s)", thread.getName());
    }

    @Override
    public void onSyncCanceled() {
        super.onSyncCanceled();
        journal.v("onSyncCanceled()");
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult result) {
        // Any error escaping either stage is logged here rather than thrown back to the sync
        // framework.
        try {
            journal.v("onPerformSync(thread: %s)", Thread.currentThread().getName());
            syncGcm(result);
            syncBackend(result);
        }
        catch (Throwable e) {
            journal.wtf(e, "Sync failed");
        }
    }
    private void syncGcm(final SyncResult result) {
        try {
            journal.v("syncGcm()");

            DatabaseRepository repository = new DatabaseRepository(getContext());
            try {
                // Topics are named "user.<uuid>" per account and "book.<uuid>" per book the
                // account belongs to. For example, user A in books X and Y subscribes to user.A,
                // book.X and book.Y.
                for (caltavel.notes.data.Account account : repository.listAccount()) {
                    journal.v("subscribing account: %s", account.userUuid);
                    GcmTopics.subscribe(getContext(), "user." + account.userUuid);
                    for (UserBookFact userBook : repository.readUserBooksByUser(account.userUuid)) {
                        GcmTopics.subscribe(getContext(), "book." + userBook.bookUuid);
                    }
                }
            }
            finally {
                repository.close();
            }

            // The logger passes GcmTopics messages on to this adapter's journal.
            GcmTopics.sync(getContext(), new GcmTopics.Logger() {
                @Override
                public void e(String message, Throwable ex) {
                    journal.e(ex, message);
                }

                @Override
                public void w(String message, Throwable ex) {
                    journal.w(ex, message);
                }

                @Override
                public void v(String message, Object... args) {
                    journal.v(message, args);
                }
            });
        }
        catch (Throwable ex) {
            journal.e(ex, "GCM topics sync failed");
        }
    }

    private void syncBackend(final SyncResult result) {
        try {
            DatabaseRepository repository = new DatabaseRepository(getContext());
            try {
                RestBackendApi api = RestBackendFactory.create();
                SyncInteractor interactor = new SyncInteractor(repository, api);
                AppNotification notification = new AppNotification(getContext());
                syncAll(repository, interactor, notification, result);
            }
            finally {
                repository.close();
            }
        }
        catch (Throwable ex) {
            journal.e(ex, "Backend sync failed");
        }
    }

    private void syncAll(Repository repository, SyncInteractor interactor, AppNotification notification, SyncResult result) {
        try {
            for (caltavel.notes.data.Account account : repository.listAccount()) {
                // Accounts with sync state 0, or with no token, are skipped without any backend
                // call.
                if (account._sync == 0) {
                    journal.v(String.format("Account %s is local only", account.userUuid));
                } else if (account.token == null) {
                    journal.v("Account %s is unauthenticated", account.userUuid);
                } else {
                    try {
                        journal.v("Account %s sync starting", account.userUuid);
                        interactor.sync(account.userUuid);
                    } catch (AuthenticationException ex) {
                        result.stats.numAuthExceptions += 1;
                        repository.writeAccount(account.userUuid, account.email, null, account._sync);
                        notification.notifyLogOnAccount(account.userUuid, getUsernameOrDefaultName(repository, account));
                        journal.v("Account %s was unauthenticated", account.userUuid);
                    } catch (SyncException ex) {
                        ex.prefix("Account %s sync aborted;", account.userUuid);
                        journal.w(ex);
                    }
                }
            }

            journal.v("Accounts synchronized");
        }
        catch (NetworkException ex) {
            result.stats.numIoExceptions += 1;
            journal.w(ex, "Sync aborted");
        }
        catch (InterruptedException e) {
            journal.w(e, "Sync thread interrupted");
        }
    }

    /**
     * Picks the label for the log-on notification: the account email, else the stored user name,
     * else the default name string resource.
     */
    private String getUsernameOrDefaultName(Repository repository, caltavel.notes.data.Account account) {
        if(account.email != null) {
            return account.email;
        }

        UserFact user = repository.readUser(account.userUuid);
        return user != null && user.name != null
                ? user.name
                : getContext().getString(R.string.User_name_default);
    }
}
