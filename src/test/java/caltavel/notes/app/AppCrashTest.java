/*
 * Calls the installed default uncaught-exception handler directly and checks both outcomes of a
 * crash. With a main activity showing, the handler finishes it and schedules an alarm whose intent
 * opens AppCrashActivity, which logs the trace once and mails a report. With no activity, it posts
 * one notification instead, and the report's cancel button restarts MainActivity in a new task.
 * The crash helper runs the handler under a SecurityManager, so its process exit becomes an
 * exception the test can catch.
 */
package caltavel.notes.app;

import caltavel.notes.Settle;
import caltavel.notes.features.note.list.NotesFragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.util.Log;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import com.alobarproductions.notes.R;

import java.security.Permission;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The handler NotesApplication installs, then AppCrashActivity from the intent it leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCrashTest {

    @Test
    public void crashWithAnActivityShowingFinishesItAndSchedulesTheReportWhichSubmitsOnce() {
        crash(new RuntimeException("earlier"));  // its notification still stands
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the notes fragment fills the container, so an activity is showing when the
        // second crash runs.
        Settle.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NotesFragment);
        crash(new IllegalStateException("boom"));
        assertTrue(main.isFinishing());

        // The scheduled report is read back through two shadows: the next alarm of the alarm
        // manager, then the intent saved in that alarm's PendingIntent.
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        Intent report = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AppCrashActivity.class.getName(), report.getComponent().getClassName());
        String trace = report.getStringExtra("stackTrace");
        // The trace opens with the exception's toString, and its first frame lies in this test
        // class because the exception was created here.
        assertTrue(trace.startsWith("java.lang.IllegalStateException: boom\n\tat caltavel.notes.app.AppCrashTest."));

        ActivityController<AppCrashActivity> controller = Robolectric.buildActivity(AppCrashActivity.class, report).setup();
        // Setting up the crash activity logs the whole trace as a single ASSERT entry under the
        // activity's class name as tag.
        List<ShadowLog.LogItem> journaled = ShadowLog.getLogsForTag("AppCrashActivity");
        assertTrue(journaled.size() > 0);
        assertEquals(Log.ASSERT, journaled.get(0).type);
        assertEquals(trace, journaled.get(0).msg);
        // Recreating the activity must not log the trace again, so the number of entries for the
        // tag stays the same.
        controller.recreate();
        assertEquals(journaled.size(), ShadowLog.getLogsForTag("AppCrashActivity").size());

        Activity crash = controller.get();
        Button submit = (Button) crash.findViewById(R.id.submitButton);
        submit.performClick();
        Intent chooser = shadowOf(crash).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The mail body is a header of app, build, locale and platform facts, then a blank line,
        // then the trace; the expected locale is read from the activity's own configuration.
        assertEquals("Application ID: com.alobarproductions.notes\n"
                + "Application version name: 0.2.12\n"
                + "Application version code: 212\n"
                + "Application build: release \n"
                + "Application locale: " + crash.getResources().getConfiguration().getLocales().get(0) + "\n"
                + "Android version name: " + Build.VERSION.RELEASE + "\n"
                + "Android version code: " + Build.VERSION.SDK_INT + "\n\n" + trace, email.getStringExtra(Intent.EXTRA_TEXT));
        // After one click the button shows its done text and is disabled, which is how the report
        // is submitted only once.
        assertEquals(crash.getString(R.string.AppCrashActivity_submitButton_done_text), submit.getText().toString());
        assertFalse(submit.isEnabled());
    }

    @Test
    public void crashWithoutAnActivityNotifiesAndTheReportCancelsToAFreshMainActivity() {
        Context context = RuntimeEnvironment.getApplication();
        // Two crashes with no activity created leave exactly one notification, and it carries the
        // later trace.
        crash(new RuntimeException("earlier"));
        crash(new RuntimeException("unseen"));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // No alarm is scheduled when no activity was showing.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        List<Notification> notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        Intent report = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertTrue(report.getStringExtra("stackTrace").startsWith("java.lang.RuntimeException: unseen\n"));

        Activity crash = Robolectric.buildActivity(AppCrashActivity.class, report).setup().get();
        // Cancel starts MainActivity in a new, cleared task without NO_HISTORY, and finishes the
        // crash screen.
        crash.findViewById(R.id.cancelButton).performClick();
        Intent main = shadowOf(crash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(0, main.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
        assertTrue(crash.isFinishing());
    }

    /** Runs the installed handler up to its System.exit, which a SecurityManager turns into an exception. */
    private static void crash(Throwable ex) {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof AppCrashHandler);
        // Every permission check passes, but System.exit throws a SecurityException naming the
        // status, so the handler's exit can be seen without ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permission) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), ex);
            // Reaching this line means the handler returned without calling exit.
            fail("the handler returned");
        }
        catch (SecurityException exit) {
            // The handler exits with status 1.
            assertEquals("exit 1", exit.getMessage());
        }
        finally {
            // Removed in finally, so the exit trap is gone even when an assertion inside fails.
            System.setSecurityManager(null);
        }
        // Besides exiting, the handler has killed its own process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
