/*
 * Wraps one writable SQLite database, opened at construction, and forwards each read and write to
 * static per-entity helpers for settings, accounts, users, user-books, books and notes. After a
 * write, the resolver is notified on the matching contract URI only when the helper returns true,
 * and that is how observers such as BooksByUserObservable and NoteObservable learn to reload.
 * Callers may bracket writes with beginTransaction and commit, and must call close. close discards
 * an uncommitted transaction, and finalize only logs an instance that was never closed.
 */
package caltavel.notes.data;

import caltavel.android.log.TagJournal;
import caltavel.notes.app.NotesApplication;
import caltavel.notes.database.AppOpenHelper;
import caltavel.notes.database.NoteFactReader;
import caltavel.notes.exceptions.AuthenticationException;
import caltavel.notes.providers.Contract;
import caltavel.notes.repository.Repository;
import caltavel.util.Assert;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseRepository implements Repository {

    private static final TagJournal journal = new TagJournal(NotesApplication.journal, DatabaseRepository.class.getSimpleName());
    /**
     * Opened once per instance and shared by every method below. It is public, so callers can also
     * use it directly.
     */
    public final SQLiteDatabase db;
    private final ContentResolver resolver;

    public DatabaseRepository(Context context) {
        Assert.assigned(context);
        // Used only to send change notifications after writes.
        resolver = context.getContentResolver();
        db = new AppOpenHelper(context).getWritableDatabase();
    }

    public void beginTransaction() {
        // Starts an IMMEDIATE-mode transaction, which takes the write lock at once but still lets
        // other connections read.
        db.beginTransactionNonExclusive();
    }

    public void commit() {
        // Valid only inside a transaction. Marking it successful before endTransaction is what
        // makes endTransaction commit instead of discard.
        Assert.check(db.inTransaction());
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void close() {
        // Ending a transaction that was never marked successful throws away every write made since
        // beginTransaction.
        if (db.inTransaction()) {
            db.endTransaction(); // implicit rollback
            journal.e(null, "Repository.commit() or rollback() never called; implicitly rolling back");
        }
        db.close();
    }

    /**
     * Diagnostic only: this logs at garbage collection but does not close the database.
     */
    @Override protected void finalize() throws Throwable {
        if (db.isOpen()) {
            journal.e(null, "Repository.close() never called");
        }
        super.finalize();
    }

    // app settings

    @Override public AppSettings readAppSettings() {
        return AppSettingsRepository.readAppSettings(db);
    }

    @Override public void updateAppSettingsSelectedUserUuid(String userUuid) {
        Assert.assigned(userUuid);
        // Settings observers are woken only when the helper returns true.
        if (AppSettingsRepository.writeAppSettings(db, userUuid)) {
            resolver.notifyChange(Contract.Settings.uri(), null);
        }
    }

    // account

    @Override public Account readAccount(String userUuid) {
        return AccountRepository.readAccount(db, userUuid);
    }

    @Override public Account readAccountByEmail(String email) {
        return AccountRepository.readAccountByEmail(db, email);
    }

    @Override public String readAccountToken(String userUuid) throws AuthenticationException {
        return AccountRepository.readAccountToken(db, userUuid);
    }

    @Override public Account[] listAccount() {
        return AccountRepository.listAccount(db);
    }

    @Override public void writeAccount(String userUuid, String email, String token,
            int _sync) {
        // Account changes are announced on the users list URI, the same one used for user writes.
        if (AccountRepository.writeAccount(db, userUuid, email, token, _sync)) {
            resolver.notifyChange(Contract.Users.listUri(), null);
        }
    }

    @Override public void updateAccountSyncState(String userUuid, int _sync) {
        // Unlike writeAccount, this sends no notification, so a sync-state change alone does not
        // reload users-list observers.
        AccountRepository.updateAccountSyncState(db, userUuid, _sync);
    }

    @Override public void removeAccount(String userUuid) {
        if (AccountRepository.removeAccount(db, userUuid)) {
            resolver.notifyChange(Contract.Users.listUri(), null);
        }
    }

    // user

    @Override public UserFact readUser(String _uuid) {
        return UserRepository.readUser(db, _uuid);
    }

    @Override public void writeUser(String _actor, String _uuid, String name) {
        if (UserRepository.writeUser(db, _actor, _uuid, name)) {
            resolver.notifyChange(Contract.Users.listUri(), null);
        }
    }

    /**
     * Sync support: returns the newest version already marked synced for this user, which sync
     * code can compare against.
     */
    @Override public long readLatestSyncedUserVersionByUser(String userUuid) {
        return UserRepository.readLatestSyncedVersionByUser(db, userUuid);
    }

    @Override public UserFact[] readUnsyncedUserFactsByUser(String userUuid) {
        return UserRepository.readUnsyncedUserFactsByUser(db, userUuid);
    }

    @Override public void writeUserFact(UserFact fact) {
        if (UserRepository.writeUserFact(db, fact)) {
            resolver.notifyChange(Contract.Users.listUri(), null);
        }
    }

    // user settings

    public UserSettings readUserSettings(String userUuid) {
        return UserSettingsRepository.readUserSettings(db, userUuid);
    }

    @Override public void writeUserSettings(String userUuid, String selectedBookUuid) {
        // User settings share the settings URI with app settings, so one observer sees both kinds
        // of change.
        if (UserSettingsRepository.writeUserSettings(db, userUuid, selectedBookUuid)) {
            resolver.notifyChange(Contract.Settings.uri(), null);
        }
    }

    // user book

    @Override public UserBookFact[] readUserBooksByUser(String userUuid) {
        return UserBookRepository.readUserBooksByUser(db, userUuid);
    }

    @Override public UserBookFact[] readUserBooksByBook(String bookUuid) {
        return UserBookRepository.readUserBooksByBook(db, bookUuid);
    }

    public String[] readUserNamesByBook(String bookUuid) {
        return UserBookRepository.readUserNamesByBook(db, bookUuid);
    }

    @Override public void addUserBook(String _actor, String userUuid, String bookUuid) {
        if (UserBookRepository.addUserBook(db, _actor, userUuid, bookUuid)) {
            // BooksByUserObservable watches this URI, so adding a link reloads its book list.
            resolver.notifyChange(Contract.UserBooks.uri(), null);
        }
    }

    public void removeUserBook(String _actor, String userUuid, String bookUuid) {
        // Removal notifies the same user-books URI as adding.
        if (UserBookRepository.removeUserBook(db, _actor, userUuid, bookUuid)) {
            resolver.notifyChange(Contract.UserBooks.uri(), null);
        }
    }

    @Override public long readLatestSyncedUserBookVersionByUser(String userUuid) {
        return UserBookRepository.readLatestSyncedVersionByUser(db, userUuid);
    }

    @Override public UserBookFact[] readUnsyncedUserBookFactsByUser(String userUuid) {
        return UserBookRepository.readUnsyncedUserBookFactsByUser(db, userUuid);
    }

    @Override public void writeUserBookFact(UserBookFact userBook) {
        if (UserBookRepository.writeUserBookFact(db, userBook)) {
            resolver.notifyChange(Contract.UserBooks.uri(), null);
        }
    }

    // notes

    public NoteFact readNote(String noteUuid) {
        return NoteRepository.readNote(db, noteUuid);
    }

    @Override public BookFact readBook(String bookUuid) {
        return BookRepository.readBook(db, bookUuid);
    }

    public BookFact firstBookByUser(String userUuid) {
        return BookRepository.firstBookByUser(db, userUuid);
    }

    @Override public void writeBook(String _actor, String bookUuid, String name) {
        if (BookRepository.writeBook(db, _actor, bookUuid, name)) {
            // Notifies the item URI of this one book, not the books list URI.
            resolver.notifyChange(Contract.Books.itemUri(bookUuid), null);
        }
    }


    @Override public long readLatestSyncedBookVersionByBook(String bookUuid) {
        return BookRepository.readLatestSyncVersionByBook(db, bookUuid);
    }

    @Override public BookFact[] readUnsyncedBookFactsByBook(String bookUuid) {
        return BookRepository.readUnsyncedBookFactsByBook(db, bookUuid);
    }

    @Override public void writeBookFact(BookFact book) {
        if (BookRepository.writeBookFact(db, book)) {
            // Notifies under the fact's own uuid, like writeBook.
            resolver.notifyChange(Contract.Books.itemUri(book._uuid), null);
        }
    }

    public NoteFact[] readNotesByBook(String bookUuid) {
        // Turns the ordered cursor from NoteRepository into an array ordered by ascending version.
        return NoteFactReader.readAll(NoteRepository.readNotesByBook(db, bookUuid));
    }

    public void addNote(String _actor, String noteUuid, String bookUuid, String text) {
        if (NoteRepository.addNote(db, _actor, noteUuid, bookUuid, text)) {
            // Every note change notifies the whole notes list URI, so each NoteObservable reloads
            // whichever note it watches.
            resolver.notifyChange(Contract.Notes.listUri(), null);
        }
    }

    public void removeNote(String _actor, String noteUuid) {
        // A removal that finds no note returns false and sends no notification.
        if (NoteRepository.removeNote(db, _actor, noteUuid)) {
            resolver.notifyChange(Contract.Notes.listUri(), null);
        }
    }

    @Override public long readLatestSyncedNoteVersionByBook(String bookUuid) {
        return NoteRepository.readLatestSyncedVersionByBook(db, bookUuid);
    }

    @Override public NoteFact[] readUnsyncedNoteFactsByBook(String bookUuid) {
        return NoteRepository.readUnsyncedNoteFactsByBook(db, bookUuid);
    }

    @Override public void writeNoteFact(NoteFact note) {
        // NoteRepository.writeNoteFact returns true or fails its assertion, so a completed write
        // always notifies.
        if (NoteRepository.writeNoteFact(db, note)) {
            resolver.notifyChange(Contract.Notes.listUri(), null);
        }
    }
}
