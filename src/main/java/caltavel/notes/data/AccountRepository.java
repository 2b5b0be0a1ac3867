/*
 * Static SQLite access to the Account table keyed by userUuid: single-row reads by id or email, a
 * full listing, an upsert, a sync-state update and a delete. Callers pass in the open database.
 * AccountReader turns each cursor into Account objects.
 */
package caltavel.notes.data;

import caltavel.android.sqlite.SQLiteDeleteStatement;
import caltavel.android.sqlite.SQLiteInsertStatement;
import caltavel.android.sqlite.SQLiteQueryStatement;
import caltavel.android.sqlite.SQLiteUpdateStatement;
import caltavel.notes.database.AccountReader;
import caltavel.notes.database.Schema;
import caltavel.notes.exceptions.AuthenticationException;
import caltavel.util.Assert;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

class AccountRepository {

  /**
   * Yields the first matching row; readAccountToken treats a null result as having no account.
   */
  public static Account readAccount(SQLiteDatabase db, String userUuid) {
    Assert.assigned(userUuid);
    Cursor cursor = new SQLiteQueryStatement(db, Schema.Account)
        .where.equal(Schema.Account.userUuid, userUuid)
        .execute();
    return AccountReader.readFirstOrDefault(cursor);
  }

  /**
   * Same lookup keyed by email; if several rows share an email, only the first one the cursor
   * yields is returned.
   */
  public static Account readAccountByEmail(SQLiteDatabase db, String email) {
    Assert.assigned(email);
    Cursor cursor = new SQLiteQueryStatement(db, Schema.Account)
        .where.equal(Schema.Account.email, email)
        .execute();
    return AccountReader.readFirstOrDefault(cursor);
  }

  /**
   * Throws AuthenticationException both when no row exists and when the row's token is null, so
   * callers do not have to tell the two cases apart.
   */
  public static String readAccountToken(SQLiteDatabase db, String userUuid)
      throws AuthenticationException {
    Account account = readAccount(db, userUuid);
    if (account == null || account.token == null) {
      throw new AuthenticationException("Authentication token not cached");
    }
    return account.token;
  }

  public static Account[] listAccount(SQLiteDatabase db) {
    Cursor cursor = new SQLiteQueryStatement(db, Schema.Account).execute();
    return AccountReader.readAll(cursor);
  }

  /**
   * Upsert that tries an UPDATE by userUuid first and inserts only when no row changed. The ||
   * short-circuits, so createAccount never runs after a successful update. The assertion fails
   * only if both writes fail.
   */
  public static boolean writeAccount(SQLiteDatabase db, String userUuid, String email, String token, int _sync) {
    Assert.assigned(userUuid);
    Assert.check(
        updateAccount(db, userUuid, email, token, _sync) ||
        createAccount(db, userUuid, email, token, _sync));
    return true;
  }

  private static boolean createAccount(SQLiteDatabase db, String userUuid, String email, String token, int _sync) {
    long id = new SQLiteInsertStatement(db, Schema.Account)
        .values.put(Schema.Account.userUuid, userUuid)
        .values.put(Schema.Account.email, email)
        .values.put(Schema.Account.token, token)
        .values.put(Schema.Account._sync, _sync)
        .execute();
    // -1 is treated as a failed insert.
    return id != -1;
  }

  /**
   * Overwrites email, token and _sync with whatever is passed, nulls included; userUuid is used
   * only as the key.
   */
  private static boolean updateAccount(SQLiteDatabase db, String userUuid, String email, String token, int _sync) {
    int rows = new SQLiteUpdateStatement(db, Schema.Account)
        .values.put(Schema.Account.email, email)
        .values.put(Schema.Account.token, token)
        .values.put(Schema.Account._sync, _sync)
        .where.equal(Schema.Account.userUuid, userUuid)
        .execute();
    return rows > 0;
  }

  public static void updateAccountSyncState(SQLiteDatabase db, String userUuid, int _sync) {
    int rows = new SQLiteUpdateStatement(db, Schema.Account)
        .values.put(Schema.Account._sync, _sync)
        .where.equal(Schema.Account.userUuid, userUuid)
        .execute();
    // Requires exactly one matching row, so a call for a user with no account row fails the
    // assertion.
    Assert.check(rows == 1);
  }

  public static boolean removeAccount(SQLiteDatabase db, String userUuid) {
    int rows = new SQLiteDeleteStatement(db, Schema.Account)
        .where.equal(Schema.Account.userUuid, userUuid)
        .execute();
    // A missing row gives false, not an error.
    return rows > 0;
  }
}
