/*
 * Collects one ViewValidator per field and checks them all together. add returns this, so
 * registrations can be chained.
 */
package caltavel.android.validator;

import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Validator {
    private final List<ViewValidator> validations;

    public Validator() {
        validations = new ArrayList<>();
    }

    public Validator add(TextInputLayout textInput, TextView textView, ValidationRule... rules) {
        validations.add(new ViewValidator(textInput, textView, rules));
        return this;
    }

    public boolean validate() {
        boolean result = true;

        // There is no early exit, so every field is checked and shows its own error even after
        // another field has failed.
        for (ViewValidator validation : validations) {
            if (!validation.validate()) {
                result = false;
            }
        }

        return result;
    }
}
