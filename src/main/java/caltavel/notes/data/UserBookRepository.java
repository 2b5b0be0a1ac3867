/*
 * Static SQLite helpers for user–book link facts, each taking an open database from the caller.
 * They cover queries by user or by book, a name lookup through the "UserNameByBook" source, and
 * add and remove operations that write a new fact stamped with the current time. Sync helpers find
 * a user's newest synced version and list that user's unsynced facts. writeUserBookFact is the
 * common write path: it tries to update the row keyed by user, book and version and inserts a new
 * row when none matches.
 */
package caltavel.notes.data;

import caltavel.android.sqlite.SQLiteInsertStatement;
import caltavel.android.sqlite.SQLiteQueryStatement;
import caltavel.android.sqlite.SQLiteUpdateStatement;
import caltavel.notes.database.Schema;
import caltavel.notes.database.UserBookFactReader;
import caltavel.util.Assert;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

class UserBookRepository {
	public static UserBookFact[] readUserBooksByUser(SQLiteDatabase db, String userUuid) {
		return UserBookFactReader.readAll(
			new SQLiteQueryStatement(db, "UserBook")
				.where.equal(Schema.UserBookFact.userUuid, userUuid)
				.execute());
	}
	
	public static UserBookFact[] readUserBooksByBook(SQLiteDatabase db, String bookUuid) {
		return UserBookFactReader.readAll(
			new SQLiteQueryStatement(db, "UserBook")
				.where.equal(Schema.UserBookFact.bookUuid, bookUuid)
				.execute());
	}
	
	/**
	 * The array is sized from the cursor's row count and filled from the name column row by row,
	 * so no matching rows gives an empty array.
	 */
	public static String[] readUserNamesByBook(SQLiteDatabase db, String bookUuid) {
		String[] result;
		
		Cursor cursor = new SQLiteQueryStatement(db, "UserNameByBook")
			.where.equal(Schema.UserBookFact.bookUuid, bookUuid)
			.execute();
		try {
			final int length = cursor.getCount();
			result = new String[length];
			
			final int nameIndex = cursor.getColumnIndexOrThrow(Schema.UserFact.name);
			for (int i = 0; i < length; i++) {
				// The loop runs exactly getCount times, so each moveToNext lands on the next row.
				cursor.moveToNext();
				
				result[i] = cursor.getString(nameIndex);
			}
		} finally {
			cursor.close();
		}
		
		return result;
	}
	
	public static boolean addUserBook(SQLiteDatabase db, String actorUuid, String userUuid, String bookUuid) {
		boolean changed = false;
		
		// If the "UserBook" source already has a row for this user and book, nothing is written
		// and false is returned.
		final UserBookFact userBook = UserBookFactReader.readFirstOrDefault(
			new SQLiteQueryStatement(db, "UserBook")
			.where.equal(Schema.UserBookFact.userUuid, userUuid)
				.where.equal(Schema.UserBookFact.bookUuid, bookUuid)
				.execute());
		if (userBook == null) {
			writeUserBookFact(db, new UserBookFact.Builder()
				._actor(actorUuid)
				._action(0) // add
				._version(System.currentTimeMillis())
				.userUuid(userUuid)
				.bookUuid(bookUuid)
				.build());
			changed = true;
		}
		
		return changed;
	}
	
	public static boolean removeUserBook(SQLiteDatabase db, String actorUuid, String userUuid, String bookUuid) {
		Assert.assigned(userUuid);
		Assert.assigned(bookUuid);

		// Removal writes a new fact with action 1 and sync 0 and reports true whether or not the
		// pair was linked.
		writeUserBookFact(db, new UserBookFact.Builder()
			._actor(actorUuid)
			._action(1) // remove
			._version(System.currentTimeMillis())
			.userUuid(userUuid)
			.bookUuid(bookUuid)
			._sync(0)
			.build());
		
		return true;
	}
	
	/**
	 * Takes the user's synced facts newest first and keeps one, so the highest synced version is
	 * returned, or 0 when none is synced.
	 */
	public static long readLatestSyncedVersionByUser(SQLiteDatabase db, String userUuid) {
		final UserBookFact userBook = UserBookFactReader.readFirstOrDefault(
			new SQLiteQueryStatement(db, Schema.UserBookFact)
				.where.equal(Schema.UserBookFact.userUuid, userUuid)
				.where.equal(Schema.UserBookFact._sync, 1L)
				.order.desc(Schema.UserBookFact._version)
				.limit(1)
				.execute());

		return userBook != null ? userBook._version : 0;
	}
	
	public static UserBookFact[] readUnsyncedUserBookFactsByUser(SQLiteDatabase db, String userUuid) {
		return UserBookFactReader.readAll(
			new SQLiteQueryStatement(db, Schema.UserBookFact)
				.where.equal(Schema.UserBookFact.userUuid, userUuid)
				.where.equal(Schema.UserBookFact._sync, 0L)
				.execute());
	}
	
	public static boolean writeUserBookFact(SQLiteDatabase db, UserBookFact fact) {
		Assert.assigned(fact);
		Assert.assigned(fact._actor);
		Assert.assigned(fact._version);
		Assert.assigned(fact.userUuid);
		Assert.assigned(fact.bookUuid);
		// Update first, insert as the fallback. If a row already has this user, book and version,
		// only its actor, action and sync are rewritten. If neither step changes a row, the
		// assertion fails.
		Assert.check(updateUserBookFact(db, fact) || createUserBookFact(db, fact));
		return true;
	}

	private static boolean createUserBookFact(SQLiteDatabase db, UserBookFact fact) {
		long insertId = new SQLiteInsertStatement(db, Schema.UserBookFact)
			.values.put(Schema.UserBookFact._actor, fact._actor)
			.values.put(Schema.UserBookFact._action, fact._action)
			.values.put(Schema.UserBookFact._version, fact._version)
			.values.put(Schema.UserBookFact.userUuid, fact.userUuid)
			.values.put(Schema.UserBookFact.bookUuid, fact.bookUuid)
			.values.put(Schema.UserBookFact._sync, fact._sync)
			.execute();
		
		// An id of -1 is taken as a failed insert.
		return insertId != -1;
	}
	
	private static boolean updateUserBookFact(SQLiteDatabase db, UserBookFact fact) {
		// User, book and version are the match keys, so those three columns are never changed by
		// an update.
		int rowsAffected = new SQLiteUpdateStatement(db, Schema.UserBookFact)
			.values.put(Schema.UserBookFact._actor, fact._actor)
			.values.put(Schema.UserBookFact._action, fact._action)
			.values.put(Schema.UserBookFact._sync, fact._sync)
				.where.equal(Schema.UserBookFact.userUuid, fact.userUuid)
					.where.equal(Schema.UserBookFact.bookUuid, fact.bookUuid)
					.where.equal(Schema.UserBookFact._version, fact._version)
			.execute();
		return rowsAffected > 0;
	}
}
