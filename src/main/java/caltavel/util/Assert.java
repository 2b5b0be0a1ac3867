/*
 * Static checks that throw AssertionError instead of returning when a reference is null, a long is
 * zero or a condition is false.
 */
package caltavel.util;

import java.util.Locale;

public class Assert {

    @SuppressWarnings("unchecked")
    public static <T> T assigned(T reference) {
        if (reference == null)
            throw new AssertionError("Reference must be assigned.");
        return reference;
    }

    public static long assigned(long value) {
        // Zero counts as unassigned: assigned(0) throws and assigned(42) returns 42; an int
        // argument widens to this overload rather than boxing.
        if (value == 0)
            throw new AssertionError("Value must be assigned.");
        return value;
    }

    public static void check(boolean condition) {
        if (!condition)
            throw new AssertionError("Assertion failed");
    }

    public static void check(boolean condition, String format, Object... args) {
        if (!condition)
            throw new AssertionError(String.format(Locale.ENGLISH, format, args));
    }
}
