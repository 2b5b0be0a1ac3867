/*
 * Collects ORDER BY terms for a statement builder. Each adder returns the owning statement so
 * calls can chain, and the statement reads the joined terms back.
 */
package caltavel.android.sqlite;

import java.util.ArrayList;
import java.util.List;

public class OrderClause<C> {
    private final C chain;

    private final List<String> clauses = new ArrayList<>();

    public OrderClause(C chain) {
        this.chain = chain;
    }

    public C by(String clause) {
        // A null term is skipped, so an optional column can be passed without a check.
        if (clause != null)
            clauses.add(clause);
        return chain;
    }
    
    public C asc(String column) {
        return by(column + " asc");
    }
    
    public C desc(String column) {
        return by(column + " desc");
    }

    boolean isEmpty() {
        return clauses.isEmpty();
    }
    
    String clause() {
        StringBuilder result = new StringBuilder();
        // Terms are joined with commas in insertion order; for example, asc("a") then desc("b")
        // gives a asc, b desc.
        for (String clause : clauses) {
            if (result.length() > 0)
                result.append(", ");
            result.append(clause);
        }
        return result.toString();
    }
}
