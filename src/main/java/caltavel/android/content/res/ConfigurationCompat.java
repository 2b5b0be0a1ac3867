/*
 * Returns the configuration's first locale, read from the locale list on Android N and later and
 * from the single locale field before that.
 */
package caltavel.android.content.res;

import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class ConfigurationCompat {

    @SuppressWarnings("deprecation")
    public static Locale getPrimaryLocale(Configuration configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        } else {
            return configuration.locale;
        }
    }
}
