/*
 * Checks one field value and returns an error message, or null when valid.
 */
package caltavel.android.validator;

public interface ValidationRule {
    String validate(String fieldValue);
}
