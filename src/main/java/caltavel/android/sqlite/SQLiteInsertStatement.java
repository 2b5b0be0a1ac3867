/*
 * Builds and runs an INSERT of one row into a table. Columns are set through the chained values
 * clause, and the insert either fails on conflict or replaces the existing row.
 */
package caltavel.android.sqlite;

import caltavel.util.Assert;

import android.database.sqlite.SQLiteDatabase;

public class SQLiteInsertStatement {
    private final SQLiteDatabase database;
    private final String tableName;

    public final ValuesClause<SQLiteInsertStatement> values = new ValuesClause<>(this);

    public SQLiteInsertStatement(SQLiteDatabase database, TableSchema table) {
        this.database = database;
        tableName = table.tableName();
    }

    public long execute() {
        return execute(SQLiteDatabase.CONFLICT_NONE);
    }

    public long insertOrReplace() {
        return execute(SQLiteDatabase.CONFLICT_REPLACE);
    }

    private long execute(int conflictAlgorithm) {
        // An empty value set is rejected before it reaches SQLite; the call returns the new row
        // id, or -1 on error.
        Assert.check(values.get().size() > 0);
        return database.insertWithOnConflict(tableName, null, values.get(), conflictAlgorithm);
    }
}
