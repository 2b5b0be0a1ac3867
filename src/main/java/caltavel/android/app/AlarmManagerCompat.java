/*
 * Schedules a PendingIntent on the system alarm service for an exact trigger time where the
 * platform supports it, and otherwise uses the plain set call.
 */
package caltavel.android.app;

import caltavel.util.Assert;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class AlarmManagerCompat {
    private final AlarmManager manager;

    public AlarmManagerCompat(Context context) {
        manager = (AlarmManager) Assert.assigned(context).getSystemService(Context.ALARM_SERVICE);
    }

    @SuppressWarnings("deprecation")
    public void setExact(int type, long triggerAtMillis, PendingIntent operation) {
        // From KITKAT on, set may be batched and delivered late, so setExact is needed for exact
        // timing; earlier releases lack setExact and deliver set alarms on time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            manager.setExact(type, triggerAtMillis, operation);
        } else {
            manager.set(type, triggerAtMillis, operation);
        }
    }
}
