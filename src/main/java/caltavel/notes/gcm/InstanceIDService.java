/*
 * On token refresh, marks subscribed topics for subscribing again and drops all other states, so
 * the next sync resends them with the new token.
 */
package caltavel.notes.gcm;

import caltavel.notes.gcm.db.GcmDatabase;

import android.annotation.SuppressLint;

import com.google.android.gms.iid.InstanceIDListenerService;

@SuppressLint("Registered")
public class InstanceIDService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        GcmDatabase db = new GcmDatabase(this);
        try {
            db.resetTopicStatuses();
        } finally {
            db.close();
        }
    }
}
