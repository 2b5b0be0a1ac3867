/*
 * Builds the single Android account that notes sync runs under, and asks the platform sync manager
 * to run the NotesProvider authority for it. get() creates a new Account object on each call, but
 * Android accounts compare by name and type, so every call refers to the same account.
 */
package caltavel.notes.sync;

import caltavel.util.Assert;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

public class SyncAccount {

    public static Account get() {
        return new Account(
                "Sync Notes",
                "com.alobarproductions.notes");
    }

    public static Account register(Context context) {
        Assert.assigned(context);
        Account account = get();
        // The account is added with no password and no user data.
        AccountManager.get(context).addAccountExplicitly(account, null, null);
        return account;
    }


    public static void requestSync() {
        // No further sync is queued while one is already pending for this account and authority.
        if (!ContentResolver.isSyncPending(get(), "com.alobarproductions.notes.NotesProvider")) {
            requestSync(false);
        }
    }

    public static void requestSyncNow() {
        requestSync(true);
    }

    private static void requestSync(boolean expedited) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, expedited);
        ContentResolver.requestSync(get(), "com.alobarproductions.notes.NotesProvider", bundle);
    }
}
