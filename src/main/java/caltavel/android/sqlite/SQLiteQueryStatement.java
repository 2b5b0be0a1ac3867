/*
 * Assembles a SELECT as raw SQL text from the select list, table, joins, where, order, limit and
 * offset, then runs it with the where values bound as arguments. The where and order builders
 * return this statement, so conditions and ordering can be chained before execute.
 */
package caltavel.android.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SQLiteQueryStatement {
    private final SQLiteDatabase database;
    private final String tableName;

    public final WhereClause<SQLiteQueryStatement> where = new WhereClause<>(this);
    public final OrderClause<SQLiteQueryStatement> order = new OrderClause<>(this);
    
    private final SelectClause select = new SelectClause();
    private final List<Join> joins = new ArrayList<>();
    /**
     * -1 means unset; sql omits the limit when it isn't positive and omits the offset when it is
     * negative.
     */
    private int limit = -1;
    private int offset = -1;

    public SQLiteQueryStatement(SQLiteDatabase database, TableSchema table) {
        this.database = database;
        tableName = table.tableName();
    }

    public SQLiteQueryStatement(SQLiteDatabase database, String tableName) {
        this.database = database;
        this.tableName = tableName;
    }

    public SQLiteQueryStatement limit(int limit) {
        this.limit = limit;
        return this;
    }

    /**
     * Parts are appended in the order SQL requires; for example, table t with where.equal("id", 5)
     * and limit(1) gives select * from t where id = ? limit 1.
     */
    private String sql() {
        StringBuilder result = new StringBuilder();
        result.append("select ").append(select.clause());
        result.append(" from ").append(tableName);
        for (Join join : joins)
            result.append(join.clause());
        if (!where.isEmpty())
            result.append(" where ").append(where.clause());
        if (!order.isEmpty())
            result.append(" order by ").append(order.clause());
        if (limit > 0)
            result.append(" limit ").append(limit);
        if (offset >= 0)
            result.append(" offset ").append(offset);
        return result.toString();
    }

    public Cursor execute() {
        // Only the where clause contains ? placeholders, so its args line up with them in order.
        return database.rawQuery(sql(), where.args());
    }


    /**
     * An inner class, so that its clause can qualify the foreign key with the enclosing
     * statement's table name.
     */
    public class Join {
        private String dimensionTable;
        private String foreignKey;
        private String primaryKey;

        String clause() {
            // The leading space lets several joins append directly after the table name.
            return " join " + dimensionTable +
                " on " + tableName + "." + foreignKey + " = " +
                         dimensionTable + "." + primaryKey;
        }
    }
}
