/*
 * Builds and runs an UPDATE on one table, with new column values and match conditions both added
 * through chained builders.
 */
package caltavel.android.sqlite;

import caltavel.util.Assert;

import android.database.sqlite.SQLiteDatabase;

public class SQLiteUpdateStatement {
    private final SQLiteDatabase database;
    private final String tableName;

    public final ValuesClause<SQLiteUpdateStatement> values = new ValuesClause<>(this);
    public final WhereClause<SQLiteUpdateStatement> where = new WhereClause<>(this);

    public SQLiteUpdateStatement(SQLiteDatabase database, TableSchema table) {
        this.database = database;
        tableName = table.tableName();
    }

    public int execute() {
        // At least one value must be set; with no where conditions every row is updated, and the
        // count of changed rows is returned.
        Assert.check(values.get().size() > 0);
        return database.update(tableName, values.get(), where.clause(), where.args());
    }
}
