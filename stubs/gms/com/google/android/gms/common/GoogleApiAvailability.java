// Stands in for Google Play services' GoogleApiAvailability (no registry serves Play services here).
// The stand-in device has Play services: isGooglePlayServicesAvailable answers SUCCESS.
// The other members do the plain thing: codes 1 (missing), 2 (update required), 3 (disabled) and
// 9 (invalid) are the user-resolvable ones, and showErrorNotification posts a notification saying so.
package com.google.android.gms.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class GoogleApiAvailability {

    public static GoogleApiAvailability getInstance() { return instance; }

    public int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
    }

    public void showErrorNotification(Context context, int errorCode) {
        if (errorCode == ConnectionResult.SUCCESS)
            return;
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle("Google Play services")
                .setContentText("Google Play services error " + errorCode)
                .setAutoCancel(true)
                .getNotification();
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NotificationId, notification);
    }

    //#region implementation

    private static final int NotificationId = 39789;
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    //#endregion implementation
}
