/*
 * Starts a journal server on a free port for the whole class and points the app's journal at it
 * through a system property set before the tests run. The test waits for the application's own
 * startup entry, writes one entry at each level through a tag journal, and checks that only the
 * four at info and above reach the server. Each entry carries a device header, a level letter, the
 * tag and any exception trace.
 */
package caltavel.notes.app;

import caltavel.android.log.TagJournal;
import caltavel.notes.Settle;
import caltavel.stubs.JournalServer;

import android.os.Build;
import android.util.Log;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * NotesApplication's journal posts the entries at or above the level to the journal server.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteJournalTest {
    private static JournalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new JournalServer(0);
        System.setProperty("notes.journal.endpoint", server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("notes.journal.endpoint");
        server.stop();
    }

    @Test
    public void entriesAtOrAboveInfoReachTheServerFormatted() {
        // Each entry starts with two non-space fields and the device model, then the level letter
        // and the tag.
        String head = "\\S+ \\S+ " + Build.MODEL + " ";
        Settle.until(() -> server.entries().stream().anyMatch(e -> e.matches(head + "I/NotesApplication: onCreate\\(process: .+\\)")));

        TagJournal journal = new TagJournal(NotesApplication.journal, "Remote");
        journal.v("verbose %d", 2);
        NotesApplication.journal.write(Log.DEBUG, "Remote", "debug", null);
        NotesApplication.journal.write(Log.INFO, "Remote", "info", null);
        journal.w(new IllegalStateException("warned"));
        journal.e(new RuntimeException("failed"), "error %d", 6);
        journal.wtf(null, "assert");
        Settle.until(() -> mine().size() >= 4);
        // Settle.briefly gives any verbose or debug entry time to arrive before the entries are
        // counted.
        Settle.briefly();

        List<String> entries = mine();
        assertTrue(entries.stream().anyMatch(e -> e.matches(head + "I/Remote: info")));
        // Exception traces follow the message on lines indented by one tab, with frames indented
        // by two; (?s) lets .* span those lines.
        assertTrue(entries.stream().anyMatch(e -> e.matches("(?s)" + head + "W/Remote: java.lang.IllegalStateException: warned\n\t\tat .*")));
        assertTrue(entries.stream().anyMatch(e -> e.matches("(?s)" + head + "E/Remote: error 6\n\tjava.lang.RuntimeException: failed\n\t\tat .*")));
        assertTrue(entries.stream().anyMatch(e -> e.matches(head + "A/Remote: assert")));
        // With the header removed, exactly four distinct entries remain, so neither the verbose
        // nor the debug entry was posted.
        assertEquals(4, entries.stream().map(e -> e.replaceFirst(head, "")).distinct().count());
    }

    private static List<String> mine() {
        return server.entries().stream().filter(e -> e.contains("/Remote: ")).collect(Collectors.toList());
    }
}
