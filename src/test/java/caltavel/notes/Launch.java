package caltavel.notes;

import caltavel.notes.app.MainActivity;
import caltavel.notes.features.note.list.NotesFragment;

import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.alobarproductions.notes.R;

/**
 * Starts the app from the launcher intent, as StartTest does, and waits for the first book's notes.
 */
public final class Launch {

    public static MainActivity main() {
        return controller().get();
    }

    public static ActivityController<MainActivity> controller() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity> result = Robolectric.buildActivity(MainActivity.class, launch).setup();
        final MainActivity activity = result.get();
        // setup() returns before this holds; wait until the notes fragment shows and the title
        // names the default book.
        Settle.until(() -> notes(activity) != null
                && context.getString(R.string.book_default_name).equals(activity.getTitle().toString()));
        return result;
    }

    /** Waits for the clock's next millisecond: notes are ordered by their version, the time they were written. */
    public static void tick() {
        long now = System.currentTimeMillis();
        // Polls in Settle's 10 ms steps until the clock moves, so notes written on either side get
        // distinct versions.
        Settle.until(() -> System.currentTimeMillis() > now);
    }

    public static NotesFragment notes(MainActivity activity) {
        Object shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Null while another fragment, or none, fills the container.
        return shown instanceof NotesFragment ? (NotesFragment) shown : null;
    }
}
