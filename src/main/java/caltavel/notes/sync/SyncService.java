/*
 * Hosts the sync adapter for the system: onCreate builds a single adapter on the application
 * context under a class-wide lock, and onBind hands out that adapter's binder.
 */
package caltavel.notes.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {

    private static final Object LOCK = new Object();

    private SyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        synchronized (LOCK) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having run first, as the service lifecycle guarantees.
        return syncAdapter.getSyncAdapterBinder();
    }
}
