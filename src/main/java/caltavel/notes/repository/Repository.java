/*
 * Declares the storage operations the sync code relies on: accounts and their tokens, plus user,
 * book, user-book and note facts, each readable by owner or by book. SyncInteractor pairs the
 * readLatestSynced… versions, used as download start points, with the readUnsynced… facts it
 * uploads, and stores downloaded facts back through the write…Fact methods.
 */
package caltavel.notes.repository;

import caltavel.notes.data.Account;
import caltavel.notes.data.AppSettings;
import caltavel.notes.data.BookFact;
import caltavel.notes.data.NoteFact;
import caltavel.notes.data.UserBookFact;
import caltavel.notes.data.UserFact;
import caltavel.notes.exceptions.AuthenticationException;

public interface Repository {

    Account[] listAccount();

    Account readAccount(String userUuid);

    Account readAccountByEmail(String email);

    /**
     * SyncAdapter passes a null token here to mark an account as unauthenticated while keeping its
     * email and sync flag.
     */
    void writeAccount(String userUuid, String email, String token, int sync);

    /**
     * A sync value of 0 makes SyncAdapter treat the account as local only and skip it.
     */
    void updateAccountSyncState(String userUuid, int sync);

    long readLatestSyncedUserVersionByUser(String userUuid);

    void writeUserFact(UserFact fact);

    UserFact[] readUnsyncedUserFactsByUser(String userUuid);

    void writeUser(String actor, String userUuid, String name);

    UserFact readUser(String userUuid);

    AppSettings readAppSettings();

    void updateAppSettingsSelectedUserUuid(String userUuid);

    void removeAccount(String userUuid);

    void writeUserSettings(String userUuid, String selectedBookUuid);

    void writeBook(String actor, String bookUuid, String name);

    BookFact readBook(String bookUuid);

    void addUserBook(String actor, String userUuid, String bookUuid);

    UserBookFact[] readUserBooksByUser(String userUuid);

    UserBookFact[] readUserBooksByBook(String bookUuid);

    long readLatestSyncedBookVersionByBook(String bookUuid);

    long readLatestSyncedUserBookVersionByUser(String userUuid);

    long readLatestSyncedNoteVersionByBook(String bookUuid);

    UserBookFact[] readUnsyncedUserBookFactsByUser(String userUuid);

    BookFact[] readUnsyncedBookFactsByBook(String bookUuid);

    NoteFact[] readUnsyncedNoteFactsByBook(String bookUuid);

    void writeBookFact(BookFact fact);

    void writeUserBookFact(UserBookFact fact);

    void writeNoteFact(NoteFact fact);

    /**
     * SyncInteractor.sync calls this first and lets an AuthenticationException reach SyncAdapter,
     * which then clears the token and notifies the user.
     */
    String readAccountToken(String userUuid) throws AuthenticationException;
}
