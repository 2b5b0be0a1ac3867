/*
 * Holds column values for an insert or update in ContentValues, and each put returns the owning
 * statement so calls chain. A repeated key replaces the earlier value, and a null value is stored
 * as SQL NULL.
 */
package caltavel.android.sqlite;

import android.content.ContentValues;

public class ValuesClause<C> {
    private final C chain;

    private final ContentValues values = new ContentValues();

    public ValuesClause(C chain) {
        this.chain = chain;
    }

    public C put(String key, String value) {
        values.put(key, value);
        return chain;
    }

    public C put(String key, Integer value) {
        values.put(key, value);
        return chain;
    }

    public C put(String key, Long value) {
        values.put(key, value);
        return chain;
    }

    ContentValues get() {
        return values;
    }
}
