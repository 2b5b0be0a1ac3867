/*
 * Static access to book facts, where each change to a book is stored as a BookFact row identified
 * by book uuid plus version. Reads use the named Book and BookByUser sources for a book's rows and
 * the BookFact table for sync bookkeeping: the newest synced version and the pending facts with
 * _sync 0. Fact writes are upserts keyed on uuid and version, and the caller passes in the open
 * database.
 */
package caltavel.notes.data;

import caltavel.android.sqlite.SQLiteInsertStatement;
import caltavel.android.sqlite.SQLiteQueryStatement;
import caltavel.android.sqlite.SQLiteUpdateStatement;
import caltavel.notes.database.BookFactReader;
import caltavel.notes.database.Schema;
import caltavel.util.Assert;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

class BookRepository {

  public static BookFact readBook(SQLiteDatabase db, String bookUuid) {
    BookFact book = null;
    // A null id returns null without querying.
    if (bookUuid != null) {
      Cursor cursor = new SQLiteQueryStatement(db, "Book")
          .where.equal(Schema.BookFact._uuid, bookUuid)
          .execute();
      book = BookFactReader.readFirstOrDefault(cursor);
    }
    return book;
  }

  public static BookFact firstBookByUser(SQLiteDatabase db, String userUuid) {
    // limit(1) with no ordering, so the book returned is the first row in whatever order the query
    // yields.
    Cursor cursor = new SQLiteQueryStatement(db, "BookByUser")
        .where.equal(Schema.UserBookFact.userUuid, userUuid).limit(1)
        .execute();
    return BookFactReader.readFirstOrDefault(cursor);
  }

  /**
   * Writes a new fact only when Book has no row matching both this uuid and this name. Writing
   * ("b1", "Work") when Book already has b1 named Work returns false and writes nothing. A new
   * fact gets action 0, the current time in milliseconds as its version, and _sync 0 from the
   * field default.
   */
  public static boolean writeBook(SQLiteDatabase db, String _actor, String bookUuid, String name) {
    Cursor cursor = new SQLiteQueryStatement(db, "Book")
        .where.equal(Schema.BookFact._uuid, bookUuid)
        .where.equal(Schema.BookFact.name, name)
        .execute();
    BookFact fact = BookFactReader.readFirstOrDefault(cursor);
    boolean changed = fact == null;
    if (changed) {
      writeBookFact(db, new BookFact.Builder()
          ._actor(_actor)
          ._action(0)
          ._version(System.currentTimeMillis())
          ._uuid(bookUuid)
          .name(name)
          .build());
    }
    return changed;
  }

  /**
   * Returns the highest _version among facts with _sync 1, or 0 when there are none; synced
   * versions 100 and 250 give 250.
   */
  public static long readLatestSyncVersionByBook(SQLiteDatabase db, String bookUuid) {
    Cursor cursor = new SQLiteQueryStatement(db, Schema.BookFact)
        .where.equal(Schema.BookFact._uuid, bookUuid)
        .where.equal(Schema.BookFact._sync, 1L)
        .order.desc(Schema.BookFact._version).limit(1)
        .execute();
    BookFact fact = BookFactReader.readFirstOrDefault(cursor);
    return fact != null ? fact._version : 0;
  }

  /**
   * All facts for the book that are still at _sync 0, in cursor order.
   */
  public static BookFact[] readUnsyncedBookFactsByBook(SQLiteDatabase db, String bookUuid) {
    Assert.assigned(bookUuid);
    Cursor cursor = new SQLiteQueryStatement(db, Schema.BookFact)
        .where.equal(Schema.BookFact._uuid, bookUuid)
        .where.equal(Schema.BookFact._sync, 0L)
        .execute();
    return BookFactReader.readAll(cursor);
  }

  public static boolean writeBookFact(SQLiteDatabase db, BookFact book) {
    Assert.assigned(book);
    Assert.assigned(book._uuid);
    Assert.assigned(book._version);
    // Tries the update by (_uuid, _version) first and inserts only when no row has that pair, so
    // rewriting an existing fact, for example with _sync set to 1, changes it in place.
    Assert.check(updateBookFact(db, book) || createBookFact(db, book));
    return true;
  }

  private static boolean createBookFact(SQLiteDatabase db, BookFact book) {
    long id = new SQLiteInsertStatement(db, Schema.BookFact)
        .values.put(Schema.BookFact._actor, book._actor)
        .values.put(Schema.BookFact._action, book._action)
        .values.put(Schema.BookFact._version, book._version)
        .values.put(Schema.BookFact._uuid, book._uuid)
        .values.put(Schema.BookFact._sync, book._sync)
        .values.put(Schema.BookFact.name, book.name)
        .execute();
    return id != -1;
  }

  private static boolean updateBookFact(SQLiteDatabase db, BookFact book) {
    // _uuid and _version select the row and are left unchanged; every other column is overwritten
    // from book.
    int rows = new SQLiteUpdateStatement(db, Schema.BookFact)
        .values.put(Schema.BookFact._actor, book._actor)
        .values.put(Schema.BookFact._action, book._action)
        .values.put(Schema.BookFact._sync, book._sync)
        .values.put(Schema.BookFact.name, book.name)
        .where.equal(Schema.BookFact._uuid, book._uuid)
        .where.equal(Schema.BookFact._version, book._version)
        .execute();
    return rows > 0;
  }
}
