/*
 * Renders the column list of a SELECT, falling back to * when it has no items.
 */
package caltavel.android.sqlite;

import java.util.ArrayList;
import java.util.List;

public class SelectClause {
    private final List<Item> items = new ArrayList<>();

    public String clause() {
        StringBuilder result = new StringBuilder();
        // Items are separated by commas, so table t with columns a and b, followed by table u with
        // no columns, gives t.a, t.b, u.*.
        if (!items.isEmpty()) {
            for (Item item : items) {
                if (result.length() > 0)
                    result.append(", ");
                result.append(item.clause());
            }
        } else {
            result.append("*");
        }
        return result.toString();
    }

    /**
     * Each item names one table and its columns, and each column is written as table.column; an
     * empty column list yields table.* instead.
     */
    private class Item {
        public List<String> columns;
        public String tableName;

        public String clause() {
            StringBuilder result = new StringBuilder();
            if (columns.size() == 0) {
                result.append(tableName).append(".*");
            } else {
                for (String column : columns) {
                    if (result.length() > 0)
                        result.append(", ");
                    result.append(tableName).append(".").append(column);
                }
            }
            return result.toString();
        }
    }
}
