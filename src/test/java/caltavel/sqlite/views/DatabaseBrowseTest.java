/*
 * Launches MainActivity and clicks its browse-database button. It checks that the started intent
 * targets DatabaseBrowseActivity, builds that activity with the same intent, and checks that the
 * table spinner lists the expected tables and views. It then selects UserFact and Book and waits,
 * for each, until the result list shows a single row ending with the expected name. items turns
 * any adapter into the string forms of its items.
 */
package caltavel.sqlite.views;

import caltavel.notes.Launch;
import caltavel.notes.Settle;
import caltavel.notes.app.MainActivity;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.alobarproductions.notes.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * DatabaseBrowseActivity lists the tables and views of notes.db and the rows of the one picked.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseBrowseTest {

    @Test
    public void listsTablesAndRowsOfThePickedOne() {
        MainActivity main = Launch.main();
        main.findViewById(R.id.browseDatabaseButton).performClick();
        // Robolectric only records the started intent, so the activity is built by hand with that
        // same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DatabaseBrowseActivity.class.getName(), intent.getComponent().getClassName());

        DatabaseBrowseActivity activity = Robolectric.buildActivity(DatabaseBrowseActivity.class, intent).setup().get();
        Spinner tables = (Spinner) activity.findViewById(R.id.tableSpinner);
        List<String> names = items(tables.getAdapter());
        // containsAll is used because the spinner may also list further tables and views.
        assertTrue(names.containsAll(Arrays.asList("BookFact", "NoteFact", "UserFact", "Book", "BookByUser", "UserNameByBook")));

        ListView rows = (ListView) activity.findViewById(R.id.resultsList);
        // Selection is by position, found from the names the spinner's adapter holds.
        tables.setSelection(names.indexOf("UserFact"));
        // Each row string ends with " | " followed by its last value: for first-run data, one user
        // fact named Me, and below, one book named My Notes.
        Settle.until(() -> rows.getAdapter().getCount() == 1 && items(rows.getAdapter()).get(0).endsWith(" | Me"));
        tables.setSelection(names.indexOf("Book"));
        Settle.until(() -> rows.getAdapter().getCount() == 1 && items(rows.getAdapter()).get(0).endsWith(" | My Notes"));
    }

    private static List<String> items(Adapter adapter) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // String.valueOf turns a null item into "null" rather than throwing.
            result.add(String.valueOf(adapter.getItem(i)));
        }
        return result;
    }
}
