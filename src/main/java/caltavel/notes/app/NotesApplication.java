/*
 * Sets up process-wide logging and crash handling when the Android process starts. The static
 * journal is a composite that initJournal fills before onCreate writes its first line, so the
 * startup message reaches every journal registered by then. A LogCat journal at INFO is registered
 * unconditionally, while an HTTP journal, whose level comes from a stored preference, is added
 * only when isRunningUnderTestHarness returns false.
 */
package caltavel.notes.app;

import caltavel.android.log.CompositeJournal;
import caltavel.android.log.HttpJournal;
import caltavel.android.log.Journal;
import caltavel.android.log.LogCatJournal;
import caltavel.android.os.ProcessUtil;
import caltavel.notes.prefs.PrefsDatabase;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.squareup.leakcanary.LeakCanary;

public class NotesApplication extends Application {

    /**
     * Shared by the whole process; initJournal casts it to CompositeJournal, so assigning another
     * Journal type before onCreate makes that cast fail.
     */
    public static Journal journal = new CompositeJournal();

    private static final String TAG = NotesApplication.class.getSimpleName();

    @Override public void onCreate() {
        super.onCreate();
        initJournal();
        if (!isRunningUnderTestHarness()) {
            journal.write(Log.INFO, TAG, String.format("onCreate(process: %s)", ProcessUtil.getAppProcessName(this)), null);
        }
        Thread.setDefaultUncaughtExceptionHandler(new AppCrashHandler(this));
        LeakCanary.install(this);
    }

    private void initJournal() {
        CompositeJournal compositeJournal = (CompositeJournal) journal;
        compositeJournal.register(new LogCatJournal(Log.INFO));
        if (!isRunningUnderTestHarness()) {
            // The stored preference sets only the HTTP journal's level; the LogCat journal stays
            // at INFO regardless.
            String logLevelName = PrefsDatabase.readJournalLevel(this);
            int logLevel = journalLevelFromName(logLevelName);
            compositeJournal.register(new HttpJournal(logLevel, System.getProperty("notes.journal.endpoint", "http://log.journal-host.example/"), Build.MODEL));
        }
    }

    /**
     * Unknown names fall back to ERROR: "verbose" gives Log.VERBOSE, while null or "debug" gives
     * Log.ERROR.
     */
    private static int journalLevelFromName(String name) {
        int result = Log.ERROR;
        if ("errors".equals(name)) {
            result = Log.ERROR;
        } else if ("info".equals(name)) {
            result = Log.INFO;
        } else if ("verbose".equals(name)) {
            result = Log.VERBOSE;
        }
        return result;
    }

    /**
     * A subclass can override this to return true, which skips both the HTTP journal and the
     * startup log line.
     */
    protected boolean isRunningUnderTestHarness() {
        return false;
    }
}
