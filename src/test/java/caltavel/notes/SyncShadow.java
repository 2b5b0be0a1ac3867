package caltavel.notes;

import android.accounts.Account;
import android.content.ContentResolver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Robolectric 4.18.1 has no isSyncPending (the real one asks a ContentService it lacks, and fails):
 * no sync is ever pending, as Robolectric records requests but never runs them. Set in robolectric.properties.
 */
@Implements(ContentResolver.class)
public class SyncShadow extends ShadowContentResolver {

    /**
     * Replaces the real method for every ContentResolver under Robolectric.
     */
    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        // Always false, since requested syncs never run here.
        return false;
    }
}
