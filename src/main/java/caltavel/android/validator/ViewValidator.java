/*
 * Binds a set of rules to one text field. The constructor attaches a watcher that re-runs validate
 * only when an edit actually changes the text. validate then shows the combined errors on the
 * surrounding input layout.
 */
package caltavel.android.validator;

import caltavel.android.text.DebouncingTextWatcher;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.widget.TextView;

class ViewValidator {
    public final TextView textView;
    private final TextInputLayout textInput;
    private final ValidationRule[] rules;

    public ViewValidator(TextInputLayout textInput, TextView textView, ValidationRule... rules) {
        this.textInput = textInput;
        this.textView = textView;
        this.rules = rules;

        this.textView.addTextChangedListener(new DebouncingTextWatcher() {
            @Override
            public void onDebouncedTextChanged(Editable s) {
                validate();
            }
        });
    }

    public boolean validate() {
        String fieldValue = textView.getText().toString();

        StringBuilder errors = new StringBuilder();
        // Every rule runs in order and the failing messages are joined by newlines; for example,
        // two failing rules returning "A" and "B" give "A\nB".
        for (ValidationRule rule : rules) {
            String ruleError = rule.validate(fieldValue);
            if (ruleError != null) {
                if (errors.length() > 0) {
                    errors.append("\n");
                }

                errors.append(ruleError);
            }
        }

        boolean hasErrors = errors.length() > 0;

        // Disabling the error when the value is valid clears any message left from an earlier
        // failed check.
        textInput.setErrorEnabled(hasErrors);
        textInput.setError((hasErrors) ? errors.toString() : null);
        return !hasErrors;
    }
}
