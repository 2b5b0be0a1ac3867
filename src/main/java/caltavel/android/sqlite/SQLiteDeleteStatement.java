/*
 * Builds and runs a DELETE on one table, with its conditions added through the chained where
 * clause.
 */
package caltavel.android.sqlite;

import android.database.sqlite.SQLiteDatabase;

public class SQLiteDeleteStatement {
    private final SQLiteDatabase database;
    private final String tableName;

    public final WhereClause<SQLiteDeleteStatement> where = new WhereClause<>(this);

    public SQLiteDeleteStatement(SQLiteDatabase database, TableSchema table) {
        this.database = database;
        tableName = table.tableName();
    }

    public int execute() {
        // With no conditions the clause is empty, which the platform treats as no WHERE, so every
        // row is removed; the result is the number of rows deleted.
        return database.delete(tableName, where.clause(), where.args());
    }
}
