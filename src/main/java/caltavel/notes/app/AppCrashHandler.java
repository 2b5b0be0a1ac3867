/*
 * Handles uncaught exceptions by sending the user to AppCrashActivity and then killing the
 * process. The constructor registers this object for Activity lifecycle callbacks, and only resume
 * and pause are used, to track the foreground Activity. If an Activity is in the foreground,
 * uncaughtException finishes it and schedules the crash screen with an alarm. Otherwise it posts a
 * notification that opens the crash screen when tapped.
 */
package caltavel.notes.app;

import caltavel.android.app.AlarmManagerCompat;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.alobarproductions.notes.R;

public class AppCrashHandler implements Application.ActivityLifecycleCallbacks, Thread.UncaughtExceptionHandler {
    /**
     * A fixed ID derived from the class name, so a later crash notification replaces an earlier
     * one that is still showing.
     */
    private static final int AppCrashNotificationId = AppCrashHandler.class.getName().hashCode();

    private final Application application;
    /**
     * Set on resume and cleared on pause, so it is non-null only while an Activity is in the
     * foreground.
     */
    private Activity resumedActivity;

    public AppCrashHandler(Application application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            Log.wtf(NotesApplication.class.getSimpleName(), "Uncaught exception", ex);

            //
            // Bring the user to the crash Activity: directly if an Activity is showing, otherwise through a Notification.
            //
            Intent intent = AppCrashActivity.newIntent(application, ex);
            // NEW_TASK is required because the Intent is started from the Application context, not
            // from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so the
            // newest stack trace is the one shown.
            PendingIntent pending = PendingIntent.getActivity(application, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (resumedActivity != null) {
                //
                // Finish the live Activity and start the crash Activity shortly after the process has been killed.
                //
                resumedActivity.finish();
                resumedActivity = null;

                // The launch is delayed by 500 ms on the elapsed-realtime clock, leaving time for
                // the process to be killed first; for example, a current value of 120000 gives a
                // trigger at 120500.
                new AlarmManagerCompat(application).setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 500L, pending);
            }
            else {
                //
                // Use a Notification to present this message to the user.
                //
                Notification notification = new NotificationCompat.Builder(application)
                        .setSmallIcon(R.drawable.ic_error_white_24dp)
                        .setContentTitle(application.getString(R.string.AppCrashNotification_title))
                        .setContentText(application.getString(R.string.AppCrashNotification_description))
                        .setContentIntent(pending)
                        .setAutoCancel(true)
                        .build();

                NotificationManagerCompat.from(application).notify(AppCrashNotificationId, notification);
            }
        }
        catch (Throwable rabbit) {
            //
            // In case anything breaks here, always log onto the console.
            //
            rabbit.printStackTrace();
        }

        //
        // Let the process die.
        //
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedActivity = null;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
