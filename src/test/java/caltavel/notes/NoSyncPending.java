package caltavel.notes;

import android.accounts.Account;
import android.content.ContentResolver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Robolectric's ContentResolver lacks isSyncPending, which SyncAccount.requestSync asks after each edit:
 * here no sync is pending, so each request is recorded by ShadowContentResolver.
 */
@Implements(ContentResolver.class)
public class NoSyncPending extends ShadowContentResolver {

    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        return false;
    }
}
