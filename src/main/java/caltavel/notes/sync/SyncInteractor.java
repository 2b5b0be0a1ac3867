/*
 * Performs one account's two-way sync with the REST backend in a fixed order. It covers the
 * account's user facts, then its user-book memberships, then all memberships of each of its books,
 * then the user facts of every co-owner of those books, and finally each book's book and note
 * facts. Each step reads the latest synced version, uploads the local unsynced facts, then
 * downloads facts newer than that version and stores them marked as synced. A single fact that
 * fails to map or store is logged and skipped. Network, authentication and interruption errors
 * propagate and end the whole call.
 */
package caltavel.notes.sync;

import caltavel.android.log.TagJournal;
import caltavel.notes.app.NotesApplication;
import caltavel.notes.backend.RestBackendApi;
import caltavel.notes.backend.media.BookFactMedium;
import caltavel.notes.backend.media.BookFactsMedium;
import caltavel.notes.backend.media.NoteFactMedium;
import caltavel.notes.backend.media.NoteFactsMedium;
import caltavel.notes.backend.media.UserBookFactMedium;
import caltavel.notes.backend.media.UserBookFactsMedium;
import caltavel.notes.backend.media.UserFactMedium;
import caltavel.notes.backend.media.UserFactsMedium;
import caltavel.notes.data.BookFact;
import caltavel.notes.data.NoteFact;
import caltavel.notes.data.UserBookFact;
import caltavel.notes.data.UserFact;
import caltavel.notes.exceptions.AuthenticationException;
import caltavel.notes.exceptions.NetworkException;
import caltavel.notes.exceptions.NotFoundException;
import caltavel.notes.repository.Repository;
import caltavel.notes.util.SyncException;
import caltavel.util.Assert;

import java.util.HashSet;
import java.util.Set;

public class SyncInteractor {

    private static final TagJournal journal = new TagJournal(
            NotesApplication.journal,
            SyncInteractor.class.getSimpleName());

    private final Repository repository;

    private final RestBackendApi api;

    public SyncInteractor(Repository repository, RestBackendApi api) {
        this.repository = Assert.assigned(repository);
        this.api = Assert.assigned(api);
    }

    public void sync(String userUuid) throws AuthenticationException, NetworkException, SyncException, InterruptedException {
        Assert.assigned(userUuid);
        journal.v("sync(userUuid: %s)", userUuid);

        // The token is read once and reused by every request in this call; an
        // AuthenticationException here stops the call before any upload.
        String authToken = repository.readAccountToken(userUuid);
        syncUserFactsByAccount(authToken, userUuid);
        syncUserBookFactsByAccount(authToken, userUuid);
        // Memberships are read back from the repository after the account's user-book download, so
        // memberships just downloaded are included.
        for (UserBookFact userBook : repository.readUserBooksByUser(userUuid)) {
            syncUserBookFactsByBook(authToken , userBook.bookUuid);
        }


        // Collects owner uuids so each co-owner's user facts are fetched once. For example, if
        // users B and C share books X and Y with the account, B and C are each synced once
        // although they appear under both books.
        Set<String> ownerUuids = new HashSet<String>();
        for (UserBookFact book : repository.readUserBooksByUser(userUuid)) {
            for (UserBookFact owner : repository.readUserBooksByBook(book.bookUuid)) {
                if (!ownerUuids.contains(owner.userUuid)) {
                    syncOwnerUserFacts(authToken, owner.userUuid);
                }

                ownerUuids.add(owner.userUuid);
            }
        }

        // Book and note facts are synced only after membership and owner data is current, one book
        // at a time.
        for (UserBookFact userBook : repository.readUserBooksByUser(userUuid)) {
            syncBookFacts(authToken, userBook.bookUuid);
            syncNoteFactsByBook(authToken, userBook.bookUuid);
        }
    }

    /**
     * Interrupt checks run only at the start of the account user, owner and account user-book
     * steps. Thread.interrupted() also clears the flag before the exception is thrown.
     */
    void syncUserFactsByAccount(String authToken, String userUuid) throws AuthenticationException, NetworkException, SyncException, InterruptedException {
        journal.v("sync UserFacts for account %s", userUuid);
        if (Thread.interrupted()) throw new InterruptedException();

        try {
            // The version is read before uploading, so the download asks for everything newer than
            // what was already synced when this step began.
            long since = repository.readLatestSyncedUserVersionByUser(userUuid);
            uploadUserFacts(authToken, userUuid);
            downloadUserFacts(userUuid, since);
        } catch (NotFoundException ex) {
            repository.updateAccountSyncState(userUuid, 0);
            throw new SyncException("User %s not found, resetting Account sync state", userUuid);
        }
    }

    /**
     * Download only: other owners' facts are never uploaded from here. A missing owner is printed
     * and skipped, so the rest of the sync continues.
     */
    void syncOwnerUserFacts(String authToken, String userUuid) throws InterruptedException, NetworkException, SyncException {
        journal.v("sync UserFacts for owner %s", userUuid);
        if (Thread.interrupted()) throw new InterruptedException();

        try {
            long since = repository.readLatestSyncedUserVersionByUser(userUuid);
            downloadUserFacts(userUuid, since);
        } catch (NotFoundException e) {
            e.printStackTrace();
        }
    }

    void syncUserBookFactsByAccount(String authToken, String userUuid) throws NetworkException, AuthenticationException, SyncException, InterruptedException {
        journal.v("sync UserBookFacts for Account %s", userUuid);
        if (Thread.interrupted()) throw new InterruptedException();

        long since = repository.readLatestSyncedUserBookVersionByUser(userUuid);
        uploadUserBookFactsByUser(authToken, userUuid);
        downloadUserBookFactsByUser(authToken, userUuid, since);
    }

    void syncUserBookFactsByBook(String authToken, String bookUuid) throws NetworkException, AuthenticationException, InterruptedException, SyncException {
        journal.v("sync UserBookFacts for Book %s", bookUuid);

        // Starting at version 0 makes every call download the book's full membership list, not
        // only newer changes.
        long since = 0;
        downLoadUserBookFactsByBook(authToken, bookUuid, since);
    }

    void syncBookFacts(String authToken, String bookUuid) throws InterruptedException, SyncException, NetworkException, AuthenticationException {
        journal.v("sync BookFacts for Book %s", bookUuid);

        long since = repository.readLatestSyncedBookVersionByBook(bookUuid);
        uploadBookFacts(authToken, bookUuid);
        downloadBookFacts(authToken, bookUuid, since);
    }

    void syncNoteFactsByBook(String authToken, String bookUuid) throws InterruptedException, SyncException, NetworkException, AuthenticationException {
        journal.v("sync NoteFacts for Book %s", bookUuid);

        long since = repository.readLatestSyncedNoteVersionByBook(bookUuid);
        uploadNoteFactsByBook(authToken, bookUuid);
        downloadNoteFactsByBook(authToken, bookUuid, since);
    }

    /**
     * Collects every locally unsynced fact of this user into one request body for a single write
     * call.
     */
    void uploadUserFacts(String authToken, String userUuid) throws SyncException, NetworkException, NotFoundException, AuthenticationException {
        UserFactsMedium source = new UserFactsMedium();
        for (UserFact fact : repository.readUnsyncedUserFactsByUser(userUuid)) {
            // A mapping error, such as an unknown action code, skips just this fact so the others
            // can still be uploaded.
            try {
                source.users.add(SyncUserFactMapper.map(fact));
            }
            catch (Throwable ex) {
                journal.e(ex, "Skipping upload User fact");
            }
        }

        journal.v("upload %s", source);
        // With nothing to send, no request is made.
        if (source.isEmpty()) {
            // no facts to export;
            return;
        }

        api.writeUserFacts(authToken, userUuid, source);
    }

    void downloadUserFacts(String userUuid, long since) throws NotFoundException, NetworkException {
        UserFactsMedium target = api.readUserFacts(userUuid, since);
        journal.v("download %s", target);

        for (UserFactMedium fact : target.users) {
            try {
                // Each downloaded fact is stored with sync flag 1; a fact that fails to map or
                // write is logged and the loop goes on.
                repository.writeUserFact(SyncUserFactMapper.map(fact, 1));
            }
            catch (Throwable ex) {
                journal.e(ex, "Skipping download User fact");
            }
        }
    }

    void uploadUserBookFactsByUser(String authToken, String userUuid) throws SyncException, NetworkException, AuthenticationException {
        UserBookFactsMedium source = new UserBookFactsMedium();
        for (UserBookFact fact : repository.readUnsyncedUserBookFactsByUser(userUuid)) {
            try {
                source.userBooks.add(SyncUserBookFactMapper.map(fact));
            }
            catch (Throwable ex) {
                journal.e(ex, "Skipping upload UserBook fact");
            }
        }

        journal.v("upload %s", source);
        if (source.isEmpty()) {
            // no facts to export;
            return;
        }

        api.writeUserBookFactsToUser(authToken, userUuid, source);
    }

    void downloadUserBookFactsByUser(String authToken, String userUuid, long since) throws NetworkException, AuthenticationException {
        UserBookFactsMedium target = api.readUserBookFactsByUser(authToken, userUuid, since);
        journal.v("download %s", target);

        for (UserBookFactMedium fact : target.userBooks) {
            try {
                repository.writeUserBookFact(SyncUserBookFactMapper.map(fact, 1));
            }
            catch (Throwable ex) {
                journal.e(ex, "Skipping download UserBook fact");
            }
        }
    }

    void downLoadUserBookFactsByBook(String authToken, String bookUuid, long since) throws NetworkException, AuthenticationException {
        // Uses the same storing rule as the per-user download, and writes through the same
        // repository call whether the fact arrived by user or by book.
        UserBookFactsMedium target = api.readUserBookFactsByBook(authToken, bookUuid, since);
        journal.v("download %s", target);

        for (UserBookFactMedium fact : target.userBooks) {
            try {
                repository.writeUserBookFact(SyncUserBookFactMapper.map(fact, 1));
            }
            catch (Throwable ex) {
                journal.e(ex, "Skipping download UserBook fact");
            }
        }
    }

    void uploadBookFacts(String authToken, String bookUuid) throws SyncException, NetworkException, AuthenticationException {
        BookFactsMedium source = new BookFactsMedium();
        for (BookFact fact : repository.readUnsyncedBookFactsByBook(bookUuid)) {
            try {
                source.books.add(SyncBookFactMapper.map(fact));
            }
            catch (Throwable ex) {
                journal.e(ex, "Skipping upload Book fact");
            }
        }

        journal.v("upload %s", source);
        if (source.isEmpty()) {
            return;
        }

        api.writeBookFacts(authToken, bookUuid, source);
    }

    void downloadBookFacts(String authToken, String bookUuid, long since) throws NetworkException, AuthenticationException {
        BookFactsMedium target = api.readBookFacts(authToken, bookUuid, since);
        journal.v("download %s", target);

        for (BookFactMedium fact : target.books) {
            try {
                repository.writeBookFact(SyncBookFactMapper.map(fact, 1));
            }
            catch (Throwable ex) {
                journal.e(ex, "Skipping download Book fact");
            }
        }
    }

    void uploadNoteFactsByBook(String authToken, String bookUuid) throws SyncException, NetworkException, AuthenticationException {
        NoteFactsMedium source = new NoteFactsMedium();
        for (NoteFact fact : repository.readUnsyncedNoteFactsByBook(bookUuid)) {
            try {
                source.notes.add(SyncNoteFactMapper.map(fact));
            }
            catch (Throwable ex) {
                journal.e(ex, "Skipping upload Note fact");
            }
        }

        journal.v("upload %s", source);
        if (source.isEmpty()) {
            return;
        }

        api.writeNoteFactsToBook(authToken, bookUuid, source);
    }

    void downloadNoteFactsByBook(String authToken, String bookUuid, long since) throws NetworkException, AuthenticationException {
        NoteFactsMedium target = api.readNoteFactsByBook(authToken, bookUuid, since);
        journal.v("download %s", target);

        // Notes are stored one at a time, so a failure leaves the earlier notes of the batch
        // already written.
        for (NoteFactMedium fact : target.notes) {
            try {
                repository.writeNoteFact(SyncNoteFactMapper.map(fact, 1));
            }
            catch (Throwable ex) {
                journal.e(ex, "Skipping download Note fact");
            }
        }
    }
}
