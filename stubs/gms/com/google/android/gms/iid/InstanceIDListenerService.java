// Stands in for Google Play services' InstanceIDListenerService (no registry serves Play services here).
// A started service: an intent with action com.google.android.gms.iid.InstanceID calls onTokenRefresh(),
// then the service stops. The base callback does nothing.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {}

    @Override public IBinder onBind(Intent intent) { return null; }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null && RefreshAction.equals(intent.getAction()))
                onTokenRefresh();
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    //#region implementation

    private static final String RefreshAction = "com.google.android.gms.iid.InstanceID";

    //#endregion implementation
}
