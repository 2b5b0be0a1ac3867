/*
 * Wraps the Play Services availability check in two forms: one that only reports a boolean, and
 * one that also posts a resolution notification or throws when the device cannot be fixed.
 */
package caltavel.notes.gcm;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServices {

    /** @return whether Google Play Services are available; shows an error notification when the error is resolvable. */
    public static boolean showResolutionDialogIfUnavailable(Context context)
                                                        throws UnsupportedOperationException {
        GoogleApiAvailability google = GoogleApiAvailability.getInstance();
        int errorCode = google.isGooglePlayServicesAvailable(context);
        if (errorCode == ConnectionResult.SUCCESS)
            return true;
        // A non-resolvable error code throws rather than returning false, so callers must handle
        // UnsupportedOperationException.
        if (!google.isUserResolvableError(errorCode))
            throw new UnsupportedOperationException("Device does not support Google Play Services");
        google.showErrorNotification(context, errorCode);
        return false;
    }

    /**
     * Only checks; it never notifies or throws, which is what GcmTopics.sync relies on before
     * fetching a token.
     */
    public static boolean isAvailable(Context context) {
        GoogleApiAvailability google = GoogleApiAvailability.getInstance();
        return google.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

}
