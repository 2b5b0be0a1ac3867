package caltavel.android.text;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that fires onDebouncedTextChanged only when the text has actually been changed.
 *
 * Not thread-safe. Only use this class from the UI thread.
 */
public abstract class DebouncingTextWatcher implements TextWatcher {
    private String before;
    private String after;

    private static boolean areEqual(String s1, String s2) {
        if (s1 == null) {
            return s2 == null;
        }
        else {
            return s1.equals(s2);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        before = (s != null) ? s.toString() : null;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        after = (s != null) ? s.toString() : null;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires only when the text differs from what it was before the edit, so replacing text
        // with identical text gives no callback.
        if (!areEqual(before, after)) {
            onDebouncedTextChanged(s);
        }

        // Cleared so the next edit compares only its own snapshots.
        before = null;
        after = null;
    }

    public abstract void onDebouncedTextChanged(Editable s);
}
