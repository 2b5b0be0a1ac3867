/*
 * Creates and rebuilds the notes SQLite database. A new database gets the Schema tables plus a set
 * of views, and onUpgrade throws away every view and table and recreates them empty. The views
 * expose only the current state of each fact table, which is what code that queries names such as
 * "User" reads.
 */
package caltavel.notes.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppOpenHelper extends SQLiteOpenHelper {

	public AppOpenHelper(Context context) {
		// Passing this version makes SQLiteOpenHelper call onUpgrade whenever it opens a database
		// with a lower stored version.
		super(context, "notes.db", null, 200);
	}

	public void rebuildIfNeededAndDebugBuild() {
	}

	/**
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		Schema.createTables(database);
		this.createViews(database);
	}

	/**
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase,
	 *      int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Views go first because createViews would fail on names that already exist. The second
		// table pass removes any table that Schema.dropTables does not list, except
		// android_metadata, so an upgrade discards all stored rows.
		this.dropViews(database);
		Schema.dropTables(database);
		this.dropTables(database);
		Schema.createTables(database);
        this.createViews(database);
	}

	private void createViews(SQLiteDatabase database) {
	    // Each fact view keeps, per key, the row with the highest _version and then hides it
	    // unless its _action is 0. For example, UserFact rows for one uuid at version 5 (_action
	    // 0) and version 9 (_action 1) leave that uuid out of User entirely rather than falling
	    // back to version 5.
	    database.execSQL("create view User as select u.* from (select _uuid, max(_version) as _version from UserFact group by _uuid) as c join UserFact as u on u._uuid = c._uuid and u._version = c._version where u._action = 0");
	    database.execSQL("create view Book as select b.* from (select _uuid, max(_version) as _version from BookFact group by _uuid) as c join BookFact as b on b._uuid = c._uuid and b._version = c._version where b._action = 0");
        database.execSQL("create view UserBook as select ub.* from (select userUuid, bookUuid, max(_version) as _version from UserBookFact group by userUuid, bookUuid) as c join UserBookFact as ub on ub.userUuid = c.userUuid and ub.bookUuid = c.bookUuid and ub._version = c._version where ub._action = 0");
	    database.execSQL("create view Note as select n.* from (select _uuid, max(_version) as _version from NoteFact group by _uuid) as c join NoteFact as n on n._uuid = c._uuid and n._version = c._version where n._action = 0");

	    // These views build on the current-state views above, so they must be created after them;
	    // the left joins keep accounts and memberships whose user has no visible User row, with a
	    // null name.
	    database.execSQL("create view AccountAndName as select a.userUuid as userUuid, a.email as email, u.name as name from Account as a left outer join User as u on u._uuid = a.userUuid");
	    database.execSQL("create view BookByUser as select ub.userUuid as userUuid, b.* from Book as b join UserBook as ub on ub.bookUuid = b._uuid");
        database.execSQL("create view UserNameByBook as select ub.bookUuid, ub.userUuid as _uuid, u.name from UserBook as ub left join User as u on u._uuid = ub.userUuid order by ub.bookUuid asc, ub._version asc");
    }

	private void dropViews(SQLiteDatabase database) {
		final Cursor cursor = database.rawQuery(
			"select name from sqlite_master where type = 'view' order by rowid desc", null);
		try {
			while (cursor.moveToNext()) {
				final String viewName = cursor.getString(0);
				this.dropView(database, viewName);
			}
		} finally {
			cursor.close();
		}
	}

	private void dropView(SQLiteDatabase database, String viewName) {
		database.execSQL("drop view if exists '" + viewName + "'");
	}

	private void dropTables(SQLiteDatabase database) {
		final Cursor cursor = database.rawQuery(
			"select name from sqlite_master where type = 'table' order by rowid desc", null);
		try {
			while (cursor.moveToNext()) {
				final String tableName = cursor.getString(0);
				// android_metadata is kept because Android's database layer stores the locale
				// there.
				if (!"android_metadata".equals(tableName)) {
					this.dropTable(database, tableName);
				}
			}
		} finally {
			cursor.close();
		}
	}

	private void dropTable(SQLiteDatabase database, String tableName) {
		database.execSQL("drop table if exists '" + tableName + "'");
	}
}
