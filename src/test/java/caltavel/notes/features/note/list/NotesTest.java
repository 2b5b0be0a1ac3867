/*
 * Exercises writing, editing and removing notes in the main screen's notes list. Each check
 * compares three things: the rows on screen, the notes stored for the open book, and the number of
 * syncs asked of Android. add enters texts alternately with the add button and the keyboard's done
 * action, and open waits until EditNoteDialog shows a row's note. swipe and swipeOnTheSecondFinger
 * build raw touch sequences for a row. Another test counts open SQLite databases through a private
 * static field of SQLiteDatabase, to compare the count before and after a pause and resume in
 * which loads outlive the pause.
 */
package caltavel.notes.features.note.list;

import caltavel.notes.Launch;
import caltavel.notes.Settle;
import caltavel.notes.app.MainActivity;
import caltavel.notes.data.DatabaseRepository;
import caltavel.notes.data.NoteFact;
import caltavel.notes.features.note.edit.EditNoteDialog;
import caltavel.notes.sync.SyncAccount;

import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import com.alobarproductions.notes.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Write notes in NotesFragment; edit a note in EditNoteDialog, remove it there or by a swipe.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    @Test
    public void writesNotesInOrderButNotBlankOnes() {
        MainActivity activity = Launch.main();
        View panel = activity.findViewById(R.id.noteAddPanel);
        // The add panel stays hidden until the action button is pressed.
        assertEquals(View.GONE, panel.getVisibility());
        activity.findViewById(R.id.actionButton).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // A baseline count, because launch may already have asked for syncs.
        int syncs = syncRequests();
        ListView list = add(activity, " milk ", "bread");
        // " milk " is stored trimmed as "milk".
        assertEquals(Arrays.asList("milk", "bread"), stored(activity));
        // Each of the two notes asked for exactly one sync.
        assertEquals(syncs + 2, syncRequests());

        EditText edit = (EditText) activity.findViewById(R.id.noteTextEdit);
        edit.setText("  ");
        activity.findViewById(R.id.noteAddButton).performClick();
        // The whitespace text is tried through both the button and the done action. Neither adds a
        // note or asks for a sync.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Settle.briefly();
        assertEquals(Arrays.asList("milk", "bread"), texts(list));
        assertEquals(2, stored(activity).size());
        assertEquals(syncs + 2, syncRequests());
    }

    /** The syncs asked of Android (each edit asks one). */
    private static int syncRequests() {
        // The count Robolectric's content-resolver shadow keeps for the sync account under this
        // authority.
        return ShadowContentResolver.getStatus(SyncAccount.get(), "com.alobarproductions.notes.NotesProvider").syncRequests;
    }

    @Test
    public void editsRemovesAndSwipesNotesAway() {
        MainActivity activity = Launch.main();
        activity.findViewById(R.id.actionButton).performClick();
        ListView list = add(activity, "milk", "bread", "eggs");

        list.getChildAt(0).performClick();  // confirmed before the dialog has read its note and the settings
        // Runs the pending transaction now, so that the confirm button exists before the dialog
        // has loaded anything.
        activity.getSupportFragmentManager().executePendingTransactions();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(EditNoteDialog.class.getName()))
                .getDialog().findViewById(R.id.confirmButton).performClick();
        Settle.briefly();
        // Confirming that early left all three notes unchanged.
        assertEquals(Arrays.asList("milk", "bread", "eggs"), stored(activity));

        EditText edit = open(activity, list, 0, "milk");
        edit.setText("oat milk");
        edit.getRootView().findViewById(R.id.confirmButton).performClick();
        // The edited note moves to the end of the list: bread, eggs, oat milk.
        Settle.until(() -> texts(list).equals(Arrays.asList("bread", "eggs", "oat milk")));
        assertEquals(texts(list), stored(activity));

        // After the reorder, index 1 is "eggs".
        edit = open(activity, list, 1, "eggs");
        // A blank text removes the note instead of storing it.
        edit.setText(" ");
        edit.getRootView().findViewById(R.id.confirmButton).performClick();
        Settle.until(() -> texts(list).equals(Arrays.asList("bread", "oat milk")));
        assertEquals(texts(list), stored(activity));

        View item = list.getChildAt(0);
        // A third of the row's width does not remove it. For a 300 px row, that is a 100 px drag.
        swipe(item, item.getWidth() / 3f);
        Settle.briefly();
        assertEquals(Arrays.asList("bread", "oat milk"), stored(activity));
        // A 0.7-width drag does not remove the row when it is made by a second finger after the
        // first has lifted.
        swipeOnTheSecondFinger(item, item.getWidth() * 0.7f);
        Settle.briefly();
        assertEquals(Arrays.asList("bread", "oat milk"), stored(activity));
        // The same 0.7-width drag made with one finger (210 px on a 300 px row) does remove the
        // row.
        swipe(item, item.getWidth() * 0.7f);
        Settle.until(() -> texts(list).equals(Arrays.asList("oat milk")));
        assertEquals(texts(list), stored(activity));
    }

    /** Each load keeps its database open only as long as its cursor, also a load that ends after the screen paused. */
    @Test
    public void loadsKeepNoDatabaseOpenBeyondTheirCursor() throws Exception {
        ActivityController<MainActivity> controller = Launch.controller();
        Settle.briefly();
        // The baseline count of open databases, taken after the launch has settled.
        int open = openDatabases();
        controller.pause().resume().pause();  // the loads that resume starts end after the pause
        Settle.briefly();
        controller.resume();
        Settle.briefly();
        // Equal counts show that no load left a database open.
        assertEquals(open, openDatabases());
    }

    private static int openDatabases() throws Exception {
        // sActiveDatabases is a private static map, so it is read by reflection with a null
        // receiver. Its keys are the databases.
        Field active = SQLiteDatabase.class.getDeclaredField("sActiveDatabases");
        active.setAccessible(true);
        Map<?, ?> databases = (Map<?, ?>) active.get(null);
        // Iteration runs while holding the map's own lock, so that other threads using the map
        // cannot change it meanwhile.
        synchronized (databases) {
            int result = 0;
            for (Object database : databases.keySet()) {
                result += ((SQLiteDatabase) database).isOpen() ? 1 : 0;
            }
            return result;
        }
    }

    private static ListView add(MainActivity activity, String... notes) {
        EditText edit = (EditText) activity.findViewById(R.id.noteTextEdit);
        for (int i = 0; i < notes.length; i++) {
            edit.setText(notes[i]);
            // Even indexes use the add button and odd ones the done action. For milk, bread, eggs
            // this gives button, done, button.
            if (i % 2 == 0) {
                activity.findViewById(R.id.noteAddButton).performClick();
            }
            else {
                edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
            }
            Launch.tick();
        }
        ListView list = (ListView) activity.findViewById(R.id.notesList);
        // The wait compares the row count with the number of notes given, which assumes the list
        // started empty.
        Settle.until(() -> texts(list).size() == notes.length);
        return list;
    }

    private static EditText open(MainActivity activity, ListView list, int position, String text) {
        list.getChildAt(position).performClick();
        Settle.until(() -> activity.getSupportFragmentManager().findFragmentByTag(EditNoteDialog.class.getName()) != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(EditNoteDialog.class.getName());
        EditText edit = (EditText) dialog.getDialog().findViewById(R.id.noteTextEdit);
        // The dialog is shown before its note has been read, so the edit field is returned only
        // once it holds the expected text.
        Settle.until(() -> text.equals(edit.getText().toString()));
        return edit;
    }

    private static void swipe(View item, float distance) {
        long now = SystemClock.uptimeMillis();
        float y = item.getHeight() / 2f;
        // The x positions of the events: down at 10, moves to 10 + d/2 and 10 + d, and up reusing
        // the last x through Math.min(i, 2).
        float[] xs = { 10f, 10f + distance / 2, 10f + distance };
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < actions.length; i++) {
            // Events are 10 ms apart and all at the row's vertical middle.
            MotionEvent event = MotionEvent.obtain(now, now + i * 10, actions[i], xs[Math.min(i, 2)], y, 0);
            // The row must consume every event, or the gesture would not reach it.
            assertTrue(item.dispatchTouchEvent(event));
            event.recycle();
        }
    }

    /** A second finger goes down and the first lifts; the second drags on alone, and lifts. */
    private static void swipeOnTheSecondFinger(View item, float distance) {
        long now = SystemClock.uptimeMillis();
        // The pointer index 1 is shifted into the action for the second finger's down.
        // ACTION_POINTER_UP without a shift names index 0, which is the first finger.
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        // Pointer ids present in each event: 0 alone, then 0 and 1, then 1 alone for the move and
        // the final up.
        int[][] ids = { { 0 }, { 0, 1 }, { 0, 1 }, { 1 }, { 1 } };
        for (int i = 0; i < actions.length; i++) {
            MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids[i].length];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids[i].length];
            for (int p = 0; p < ids[i].length; p++) {
                properties[p] = new MotionEvent.PointerProperties();
                properties[p].id = ids[i][p];
                coords[p] = new MotionEvent.PointerCoords();
                // The first three events stay at x 10. The move and the up put the remaining
                // finger at 10 + distance.
                coords[p].x = i < 3 ? 10f : 10f + distance;
                coords[p].y = item.getHeight() / 2f;
            }
            // Takes the pointer count and arrays of the current step. The other arguments are
            // zero, except for unit x and y precision.
            MotionEvent event = MotionEvent.obtain(now, now + i * 10, actions[i], ids[i].length, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
            assertTrue(item.dispatchTouchEvent(event));
            event.recycle();
        }
    }

    static List<String> texts(ListView list) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads the text of each row in display order.
            result.add(((TextView) list.getChildAt(i).findViewById(R.id.description_text)).getText().toString());
        }
        return result;
    }

    private static List<String> stored(MainActivity activity) {
        // Each call opens its own repository, which the finally block closes even when the read
        // throws.
        DatabaseRepository repository = new DatabaseRepository(activity);
        try {
            List<String> result = new ArrayList<>();
            // Reads the notes of the book open in the activity at the time of the call.
            for (NoteFact note : repository.readNotesByBook(Launch.notes(activity).bookUuid)) {
                result.add(note.text);
            }
            return result;
        }
        finally {
            repository.close();
        }
    }
}
