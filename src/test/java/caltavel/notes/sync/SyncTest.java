/*
 * Runs SyncService end to end. sync() binds the service, makes the binder call appear to come from
 * the system uid, starts a sync for SyncAccount on AUTHORITY through ISyncAdapter, and waits for
 * the SyncResult delivered to onFinished. The Backend rule supplies the api used to seed and
 * inspect server data. Each test launches MainActivity, prepares accounts in the repository and
 * backend, runs sync() and checks uploads, downloads, the UI, exception counts, tokens and
 * notifications. The json helper is shared with SyncInteractorTest.
 */
package caltavel.notes.sync;

import caltavel.notes.Backend;
import caltavel.notes.Launch;
import caltavel.notes.Settle;
import caltavel.notes.app.MainActivity;
import caltavel.notes.backend.media.BookFactsMedium;
import caltavel.notes.backend.media.CreateAccountMedium;
import caltavel.notes.backend.media.CreateBookOwnerMedium;
import caltavel.notes.backend.media.CreateTokenMedium;
import caltavel.notes.backend.media.NoteFactsMedium;
import caltavel.notes.backend.media.UserBookFactsMedium;
import caltavel.notes.backend.media.UserFactsMedium;
import caltavel.notes.data.DatabaseRepository;
import caltavel.notes.features.account.logon.LogOnAccountActivity;

import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.alobarproductions.notes.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SyncService's binder called as Android's sync manager calls it, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Same authority as the content provider; the sync runs and its status is looked up under it.
     */
    public static final String AUTHORITY = "com.alobarproductions.notes.NotesProvider";

    @Rule
    public final Backend backend = new Backend();

    /** Binds SyncService and starts a sync through its ISyncAdapter binder, as the system's sync manager does. */
    public static SyncResult sync() throws Exception {
        IBinder binder = Robolectric.buildService(SyncService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter"));
        final AtomicReference<SyncResult> finished = new AtomicReference<>();
        // Marks the incoming binder call as coming from Process.SYSTEM_UID, the uid the sync
        // manager's calls carry.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
            @Override public void sendHeartbeat() {}
            // The heartbeat is ignored; onFinished hands the result to the waiting thread through
            // the AtomicReference.
            @Override public void onFinished(SyncResult result) { finished.set(result); }
        }, AUTHORITY, SyncAccount.get(), new Bundle());
        Settle.until(() -> finished.get() != null);
        return finished.get();
    }

    /** A medium read from the JSON text that the format and its arguments make. */
    static <T> T json(Class<T> type, String format, Object... args) {
        // String.format fills the arguments in first, and Gson then parses the text, accepting
        // unquoted names. For example, "%d" with v yields "_version:" followed by v.
        return new Gson().fromJson(String.format(format, args), type);
    }

    @Test
    public void factsGoUpAndComeDownForSyncedAccountsOnly() throws Exception {
        final MainActivity activity = Launch.main();
        Context context = activity.getApplicationContext();
        assertTrue(Arrays.asList(AccountManager.get(context).getAccounts()).contains(SyncAccount.get()));
        // Launching the app registers the sync account and requests at least one sync on the
        // authority.
        assertTrue(ShadowContentResolver.getStatus(SyncAccount.get(), AUTHORITY).syncRequests > 0);

        DatabaseRepository repository = new DatabaseRepository(context);
        String me = repository.listAccount()[0].userUuid;
        String myBook = repository.readUserBooksByUser(me)[0].bookUuid;
        String token = backend.api.createAccount(new CreateAccountMedium(me, "me@example.com", "pw")).authToken;
        // _sync 1 makes this account take part in syncing; "local" is written with 0 below, so it
        // is skipped even though it holds a valid token.
        repository.writeAccount(me, "me@example.com", token, 1);
        repository.addNote(me, "note1", myBook, "written here");
        String localToken = backend.api.createAccount(new CreateAccountMedium("local", "local@example.com", "pw")).authToken;
        repository.writeAccount("local", null, localToken, 0);
        repository.writeUser("local", "local", "Local");

        // another account shares its book with me; another device of mine adds a note to my book
        String other = backend.api.createAccount(new CreateAccountMedium("other", "other@example.com", "pw")).authToken;
        // One millisecond past the clock; s2 later gets v + 1, and the final check expects
        // "second" in the second row.
        long v = System.currentTimeMillis() + 1;
        backend.api.writeUserFacts(other, "other", json(UserFactsMedium.class,
                "{users:[{_actor:other,_action:assert,_version:%d,_uuid:other,name:Other}]}", v));
        backend.api.writeUserBookFactsToUser(other, "other", json(UserBookFactsMedium.class,
                "{userBooks:[{_actor:other,_action:assert,_version:%d,userUuid:other,bookUuid:shared}]}", v));
        backend.api.writeBookFacts(other, "shared", json(BookFactsMedium.class,
                "{books:[{_actor:other,_action:assert,_version:%d,_uuid:shared,name:Shared}]}", v));
        backend.api.writeNoteFactsToBook(other, "shared", json(NoteFactsMedium.class,
                "{notes:[{_actor:other,_action:assert,_version:%d,_uuid:s1,bookUuid:shared,text:first},"
                + "{_actor:other,_action:assert,_version:%d,_uuid:s2,bookUuid:shared,text:second}]}", v, v + 1));
        // Adds the owner of the login whose account was created first as an owner of "shared", so
        // that account's sync downloads the book, its owners and its notes.
        backend.api.createBookOwner(other, "shared", new CreateBookOwnerMedium("me@example.com"));
        // A fresh token for the same login acts as a second device; its note2 goes into my book on
        // the backend only.
        String device = backend.api.createToken(new CreateTokenMedium("me@example.com", "pw")).authToken;
        backend.api.writeNoteFactsToBook(device, myBook, json(NoteFactsMedium.class,
                "{notes:[{_actor:'%s',_action:assert,_version:%d,_uuid:note2,bookUuid:'%s',text:'written there'}]}", me, v, myBook));

        // A sync that fully succeeds counts no I/O exceptions.
        assertEquals(0, sync().stats.numIoExceptions);

        // up: my user, book-owner, book and note facts, marked synced
        assertEquals(context.getString(R.string.User_name_default), backend.api.readUserFacts(me, 0).users.get(0).name);
        // Two user-book facts for me: my own book, uploaded by the sync, and "shared", added by
        // createBookOwner.
        assertEquals(2, backend.api.readUserBookFactsByUser(token, me, 0).userBooks.size());
        assertEquals(context.getString(R.string.book_default_name), backend.api.readBookFacts(token, myBook, 0).books.get(0).name);
        assertEquals("written here", backend.api.readNoteFactsByBook(token, myBook, 0).notes.get(0).text);
        // All four unsynced counts are zero once the uploads are marked synced.
        assertEquals(0, repository.readUnsyncedUserFactsByUser(me).length + repository.readUnsyncedUserBookFactsByUser(me).length
                + repository.readUnsyncedBookFactsByBook(myBook).length + repository.readUnsyncedNoteFactsByBook(myBook).length);
        // the local-only account is skipped
        assertEquals(1, repository.readUnsyncedUserFactsByUser("local").length);
        assertTrue(backend.api.readUserFacts("local", 0).users.isEmpty());
        // down: the other device's note, and the shared book with its owners and notes
        assertEquals(2, repository.readNotesByBook(myBook).length);
        // The owners of "shared" are Other and my account, which still has the default user name.
        assertEquals(new HashSet<>(Arrays.asList("Other", context.getString(R.string.User_name_default))),
                new HashSet<>(Arrays.asList(repository.readUserNamesByBook("shared"))));
        repository.close();

        final ViewGroup books = (ViewGroup) activity.findViewById(R.id.booksManager).findViewById(android.R.id.list);
        // The book list shows my book and the downloaded "shared" book.
        Settle.until(() -> books.getChildCount() == 2);
        activity.onSelectBook("shared");
        Settle.until(() -> "Shared".equals(activity.getTitle().toString()));
        final ViewGroup notes = (ViewGroup) activity.findViewById(R.id.notesList);
        Settle.until(() -> notes.getChildCount() == 2);
        // The second row of the shared book's notes is "second".
        assertEquals("second", ((TextView) notes.getChildAt(1).findViewById(R.id.description_text)).getText().toString());
    }

    @Test
    public void networkFailureIsCountedAndRefusedTokenAsksToLogOn() throws Exception {
        Context context = Launch.main().getApplicationContext();
        DatabaseRepository repository = new DatabaseRepository(context);
        String me = repository.listAccount()[0].userUuid;
        backend.api.createAccount(new CreateAccountMedium(me, "me@example.com", "pw"));
        // Both accounts are marked for syncing and hold the token "refused", which the backend
        // does not recognise.
        repository.writeAccount(me, "me@example.com", "refused", 1);
        backend.api.createAccount(new CreateAccountMedium("bob", "bob@example.com", "pw"));
        repository.writeAccount("bob", "bob@example.com", "refused", 1);

        // The endpoint is saved so it can be restored for the second sync.
        String endpoint = System.getProperty("notes.backend.endpoint");
        ServerSocket closed = new ServerSocket(0);
        // Opening a socket on port 0 and then closing it leaves a local port with no listener, so
        // every connection to it is refused.
        closed.close();
        System.setProperty("notes.backend.endpoint", "http://127.0.0.1:" + closed.getLocalPort() + "/v1");
        // With the backend unreachable, one I/O exception is counted for the run and the tokens
        // are left as they were.
        assertEquals(1, sync().stats.numIoExceptions);
        assertEquals("refused", repository.readAccount(me).token);

        System.setProperty("notes.backend.endpoint", endpoint);
        // Against the real endpoint, each of the two accounts gets its token refused: two auth
        // exceptions, cleared tokens and one notification per account.
        assertEquals(2, sync().stats.numAuthExceptions);
        assertNull(repository.readAccount(me).token);
        repository.close();
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(2, posted.size());
        HashSet<String> opened = new HashSet<>();
        for (Notification notification : posted) {
            // getSavedIntent returns the Intent wrapped in the notification's PendingIntent; it
            // must open LogOnAccountActivity with the account's userUuid as an extra.
            Intent logOn = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(LogOnAccountActivity.class.getName(), logOn.getComponent().getClassName());
            opened.add(logOn.getStringExtra("userUuid"));
        }
        assertEquals(new HashSet<>(Arrays.asList(me, "bob")), opened);  // each opens its own account's log-on
    }
}
