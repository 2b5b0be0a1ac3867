/*
 * Builds a conjunction of equality tests with ? placeholders, keeping the bound values in a
 * parallel list so that clause and args stay in step.
 */
package caltavel.android.sqlite;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class WhereClause<C> {
    private final C chain;

    private final List<String> partClauses = new ArrayList<>();
    private final List<String> partArgs = new ArrayList<>();

    public WhereClause(C chain) {
        this.chain = chain;
    }

    public C equal(String key, String value) {
        // A null or empty key is skipped along with its value, so the placeholder and argument
        // counts stay equal.
        if (!TextUtils.isEmpty(key)) {
            partClauses.add(key + " = ?");
            partArgs.add(value);
        }
        return chain;
    }

    public C equal(String key, long value) {
        // Numbers are bound as text; for example, 42 becomes "42".
        return equal(key, Long.toString(value));
    }

    boolean isEmpty() {
        return partClauses.isEmpty();
    }
    
    String clause() {
        StringBuilder result = new StringBuilder();
        for (String clause : partClauses) {
            // Tests are joined with and, so equal("a", "x") then equal("b", 2) gives a = ? and b =
            // ?, with args x and 2.
            if (result.length() > 0)
                result.append(" and ");
            result.append(clause);
        }
        return result.toString();
    }

    String[] args() {
        return partArgs.toArray(new String[partArgs.size()]);
    }
}
