/*
 * Null-safe equality, where two nulls are equal, and a literal form of a value: strings are
 * wrapped in double quotes without escaping, null becomes null, others go through String.valueOf.
 */
package caltavel.util;

public class PojoBoiler {

    public static boolean equals(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }

    public static String literalOf(Object value) {
        if (value == null)
            return "null";
        if (value instanceof String)
            return "\"" + value + "\"";
        return String.valueOf(value);
    }
}
