// Stands in for Google Play services' GcmListenerService (no registry serves Play services here).
// A started service: an intent with action com.google.android.c2dm.intent.RECEIVE calls
// onMessageReceived(the extra "from", the other extras), then the service stops. The base callback
// does nothing.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {}

    @Override public IBinder onBind(Intent intent) { return null; }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null && ReceiveAction.equals(intent.getAction())) {
                Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
                String from = data.getString("from");
                data.remove("from");
                // Called on this thread; Play services calls it on a background thread.
                onMessageReceived(from, data);
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    //#region implementation

    private static final String ReceiveAction = "com.google.android.c2dm.intent.RECEIVE";

    //#endregion implementation
}
