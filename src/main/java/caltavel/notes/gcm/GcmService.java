/*
 * Reacts to every incoming push message by logging its sender and payload, then asking the sync
 * account for a sync; the payload is not otherwise used.
 */
package caltavel.notes.gcm;

import caltavel.android.log.TagJournal;
import caltavel.notes.app.NotesApplication;
import caltavel.notes.sync.SyncAccount;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class GcmService extends GcmListenerService {

    private static final TagJournal journal =
            new TagJournal(NotesApplication.journal, GcmService.class.getSimpleName());

    @Override public void onMessageReceived(String from, Bundle data) {
        journal.v("onMessageReceived(from: %s, data: %s)", from, data.toString());
        SyncAccount.requestSync();
    }

}
