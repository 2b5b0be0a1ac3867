/*
 * Wraps the Resources of the given context to look up the log-on notification texts. The second
 * method formats the user name into its string.
 */
package caltavel.notes.app;

import android.content.Context;
import android.content.res.Resources;

import com.alobarproductions.notes.R;

public class AppStrings {
    private final Resources resources;

    public AppStrings(Context context) {
        this.resources = context.getResources();
    }

    public String LogOnNotification_title() {
        return resources.getString(R.string.LogOnNotification_title);
    }

    public String LogOnNotification_text(String userName) {
        return resources.getString(R.string.LogOnNotification_text, userName);
    }
}
