/*
 * Drives PrefsActivity under Robolectric and checks that its journal-level spinner starts at
 * position 1, matching the stored level "info". It then picks position 2, waits for "verbose" to
 * be stored and checks that a fresh activity shows the new pick. Finally it starts a new
 * NotesApplication whose journal endpoint is a local JournalServer and waits for a verbose entry
 * to arrive there. Settle.until polls each condition rather than asserting it at once.
 */
package caltavel.notes.prefs;

import caltavel.notes.Settle;
import caltavel.notes.app.NotesApplication;
import caltavel.stubs.JournalServer;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.alobarproductions.notes.R;

import static org.junit.Assert.assertEquals;

/**
 * PrefsActivity shows and stores the level; NotesApplication uses it at its next start.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest {

    @Test
    public void spinnerShowsTheStoredLevelAndTheNextStartJournalsAtThePickedOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Spinner spinner = (Spinner) Robolectric.buildActivity(PrefsActivity.class).setup().get().findViewById(R.id.journalLevelSpinner);
        // Position 1 corresponds to "info", the level asserted just after; position 2 corresponds
        // to "verbose", as the wait after setSelection shows.
        Settle.until(() -> spinner.getSelectedItemPosition() == 1);
        assertEquals("info", PrefsDatabase.readJournalLevel(context));

        Settle.briefly(); // the shown level is written back and read again: pick as a user would, after that
        spinner.setSelection(2);
        Settle.until(() -> "verbose".equals(PrefsDatabase.readJournalLevel(context)));
        Spinner again = (Spinner) Robolectric.buildActivity(PrefsActivity.class).setup().get().findViewById(R.id.journalLevelSpinner);
        Settle.until(() -> again.getSelectedItemPosition() == 2);

        JournalServer server = new JournalServer(0);
        // The endpoint property must be set before onCreate runs, and it is cleared in the finally
        // block so later tests do not see it.
        System.setProperty("notes.journal.endpoint", server.url());
        try {
            NotesApplication next = new NotesApplication();
            // attach is Application's framework method that gives an instance its base context; a
            // NotesApplication created with new has none until it is called, so it runs before
            // onCreate.
            ReflectionHelpers.callInstanceMethod(Application.class, next, "attach", ClassParameter.from(Context.class, context));
            next.onCreate();
            // A VERBOSE entry reaches the server only if the new start adopted the stored
            // "verbose" level; matching on the suffix ignores whatever prefix each entry carries.
            NotesApplication.journal.write(Log.VERBOSE, "PrefsActivityTest", "verbose at the next start", null);
            Settle.until(() -> server.entries().stream().anyMatch(e -> e.endsWith(" V/PrefsActivityTest: verbose at the next start")));
        }
        finally {
            System.clearProperty("notes.journal.endpoint");
            server.stop();
        }
    }
}
