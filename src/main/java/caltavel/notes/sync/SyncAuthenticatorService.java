/*
 * Exposes SyncAuthenticator's binder to the platform account framework. The authenticator is built
 * once in onCreate, which the platform runs before onBind, so onBind can return its binder.
 */
package caltavel.notes.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncAuthenticatorService extends Service {

    private static final Object LOCK = new Object();

    private SyncAuthenticator authenticator;

    @Override
    public void onCreate() {
        synchronized (LOCK) {
            if (authenticator == null) {
                authenticator = new SyncAuthenticator(this);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
