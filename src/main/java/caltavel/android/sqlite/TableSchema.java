/*
 * Supplies the table name that each statement builder writes into its SQL.
 */
package caltavel.android.sqlite;

public interface TableSchema {
    String tableName();
}
