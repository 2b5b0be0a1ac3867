/*
 * Rejects a null or empty value with the localized required-field message and accepts anything
 * else. A null result means valid, as ViewValidator reads it.
 */
package caltavel.android.validator;

import android.content.res.Resources;
import android.text.TextUtils;

import com.alobarproductions.notes.R;

public class RequiredRule implements ValidationRule {
    private final Resources resources;

    public RequiredRule(Resources resources) {
        this.resources = resources;
    }

    @Override
    public String validate(String text) {
        return (TextUtils.isEmpty(text))
                ? resources.getString(R.string.field_required)
                : null;
    }
}
