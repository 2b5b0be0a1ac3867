/*
 * Drives the drawer's books list through its views and checks the database alongside. The first
 * test tries an empty name and gets an error, then adds a book, opens it from the drawer, renames
 * it through the row's popup menu, and shows that an owners line appears only once a second user
 * shares the book. The second test tries to remove a book that still holds a note and gets an
 * alert. It then removes the open, empty book and checks that both the screen and the user's
 * settings fall back to the remaining book. menu and titles are package-visible, so other tests in
 * this package can reuse them.
 */
package caltavel.notes.features.navigation;

import caltavel.notes.Launch;
import caltavel.notes.Settle;
import caltavel.notes.app.MainActivity;
import caltavel.notes.data.DatabaseRepository;
import caltavel.notes.features.book.edit.EditBookDialog;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.alobarproductions.notes.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Books in the drawer (NavigationFragment): add, pick, edit and remove them; their owners.
 */
@RunWith(RobolectricTestRunner.class)
public class BooksTest {

    @Test
    public void addsPicksEditsBooksAndShowsTheirOwners() {
        MainActivity activity = Launch.main();
        // The list of book rows inside the books manager. titles reads it in child order.
        ViewGroup books = (ViewGroup) activity.findViewById(R.id.booksManager).findViewById(android.R.id.list);
        // button1 of the books manager opens EditBookDialog to add a book.
        activity.findViewById(R.id.booksManager).findViewById(android.R.id.button1).performClick();
        // The empty expected text, together with the toolbar title, confirms that the dialog
        // opened in add mode rather than edit mode.
        EditText name = nameEdit(activity, "");
        assertEquals(activity.getString(R.string.action_add_book),
                ((Toolbar) name.getRootView().findViewById(R.id.toolbar)).getTitle().toString());
        name.getRootView().findViewById(R.id.confirmButton).performClick();
        Settle.briefly();
        TextInputLayout input = (TextInputLayout) name.getRootView().findViewById(R.id.nameTextInput);
        // Confirming an empty name leaves the dialog open with a field_required error, and the
        // list keeps only the first run's book.
        assertEquals(activity.getString(R.string.field_required), input.getError().toString());
        assertEquals(Arrays.asList("My Notes"), titles(books));
        name.setText("Groceries");
        name.getRootView().findViewById(R.id.confirmButton).performClick();
        // The new book is listed before "My Notes". The wait also requires the dialog to be gone.
        Settle.until(() -> titles(books).equals(Arrays.asList("Groceries", "My Notes")) && dialog(activity) == null);

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer);
        // The drawer is opened without animation, so that the row can be clicked right away.
        drawer.openDrawer(GravityCompat.START, false);
        books.getChildAt(0).performClick();
        Settle.until(() -> "Groceries".equals(activity.getTitle().toString()));
        // The uuid of the book now open, used to check the stored name before and after the
        // rename.
        String groceries = Launch.notes(activity).bookUuid;
        DatabaseRepository repository = new DatabaseRepository(activity);
        assertEquals("Groceries", repository.readBook(groceries).name);
        // An offscreen bitmap the size of the drawer, used as a drawing target in the loop below.
        Canvas canvas = new Canvas(Bitmap.createBitmap(drawer.getWidth(), drawer.getHeight(), Bitmap.Config.ARGB_8888));
        // Each round advances the main looper by 20 ms and draws the whole view tree, so the
        // drawer's closing goes on frame by frame until it is no longer visible.
        Settle.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.getRootView().draw(canvas);
            return !drawer.isDrawerVisible(GravityCompat.START);
        });

        // Groceries is row 0, as the earlier wait established.
        menu(books.getChildAt(0), R.id.action_edit);
        // In edit mode the field is filled with the current name, so the wait for "Groceries"
        // confirms which book is being edited.
        name = nameEdit(activity, "Groceries");
        name.setText("Food");
        name.getRootView().findViewById(R.id.confirmButton).performClick();
        // Because the renamed book is the open one, both its row and the activity title must
        // change.
        Settle.until(() -> titles(books).equals(Arrays.asList("Food", "My Notes")) && "Food".equals(activity.getTitle().toString()));
        assertEquals("Food", repository.readBook(groceries).name);

        TextView owners = (TextView) books.getChildAt(0).findViewById(R.id.ownersText);
        // A book with a single owner hides its owners line.
        assertEquals(View.GONE, owners.getVisibility());
        repository.writeUser("ann", "ann", "Ann");
        // The second owner is written straight to the database. The wait that follows shows that
        // the row updates without any UI action.
        repository.addUserBook("ann", "ann", groceries);
        Settle.until(() -> "Me, Ann".equals(text(books.getChildAt(0), R.id.ownersText)));
        // Row 1 ("My Notes") still has only its single owner, so its line stays hidden.
        assertEquals(View.GONE, books.getChildAt(1).findViewById(R.id.ownersText).getVisibility());
        repository.close();
    }

    @Test
    public void removesOnlyAnEmptyBookAndSelectsAnother() {
        MainActivity activity = Launch.main();
        ViewGroup books = (ViewGroup) activity.findViewById(R.id.booksManager).findViewById(android.R.id.list);
        String user = Launch.notes(activity).userUuid;
        String notes = Launch.notes(activity).bookUuid;
        DatabaseRepository repository = new DatabaseRepository(activity);
        // The note makes "My Notes" non-empty, which is why removing it is refused below.
        repository.addNote(user, "n1", notes, "milk");
        repository.writeBook(user, "b2", "Old");
        // "Old" is an empty second book of the same user, so the list shows two rows.
        repository.addUserBook(user, user, "b2");
        Settle.until(() -> titles(books).equals(Arrays.asList("My Notes", "Old")));

        menu(books.getChildAt(0), R.id.action_remove);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // The refusal is shown as an AlertDialog, and the alert's message is the only feedback
        // given.
        assertEquals(activity.getString(R.string.alert_book_not_empty), shadowOf(alert).getMessage().toString());
        Settle.briefly();
        assertEquals(Arrays.asList("My Notes", "Old"), titles(books));
        // Nothing was removed, either on screen or in the database.
        assertEquals(2, repository.readUserBooksByUser(user).length);

        // Opening "Old" first makes the removal below act on the selected book, which forces a
        // fallback.
        books.getChildAt(1).performClick();
        Settle.until(() -> "Old".equals(activity.getTitle().toString()));
        menu(books.getChildAt(1), R.id.action_remove);
        // Both the list and the title fall back to "My Notes".
        Settle.until(() -> titles(books).equals(Arrays.asList("My Notes")) && "My Notes".equals(activity.getTitle().toString()));
        assertEquals(notes, Launch.notes(activity).bookUuid);
        Settle.until(() -> {
            ViewGroup list = (ViewGroup) activity.findViewById(R.id.notesList);
            // The open list shows the note "milk" from the fallback book.
            return list.getChildCount() == 1 && "milk".equals(text(list.getChildAt(0), R.id.description_text));
        });
        // The fallback is also saved in the user's settings.
        assertEquals(notes, repository.readUserSettings(user).selectedBookUuid);
        assertEquals(1, repository.readUserBooksByUser(user).length);
        // The latest alert is still the earlier one, so removing the empty book showed no new
        // alert.
        assertTrue(alert == ShadowAlertDialog.getLatestAlertDialog());
        repository.close();
    }

    private static DialogFragment dialog(MainActivity activity) {
        // Returns null until EditBookDialog's fragment has been added.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(EditBookDialog.class.getName());
    }

    private static EditText nameEdit(MainActivity activity, String text) {
        // Waits for the fragment and also for its Dialog, because getDialog stays null until the
        // dialog has been created.
        Settle.until(() -> dialog(activity) != null && dialog(activity).getDialog() != null);
        EditText edit = (EditText) dialog(activity).getDialog().findViewById(R.id.nameEdit);
        // Callers pass the text they expect: "" for a new book, or the current name in edit mode.
        // The edit field is returned only once it shows that text.
        Settle.until(() -> text.equals(edit.getText().toString()));
        return edit;
    }

    /** Opens the book's popup menu (MenuButton) and clicks the item. */
    static void menu(View book, int id) {
        book.findViewById(R.id.popupButton).performClick();
        // Each row of the latest popup window carries its MenuItem as its tag, which is how the
        // item with the given id is found.
        ViewGroup content = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < content.getChildCount(); i++) {
            MenuItem item = (MenuItem) content.getChildAt(i).getTag();
            if (item.getItemId() == id) {
                // The row's content description must equal the item's title, so the accessible
                // label is checked as well.
                assertEquals(item.getTitle(), content.getChildAt(i).getContentDescription());
                content.getChildAt(i).performClick();
                return;
            }
        }
        // Reached only when no row has the id. The test fails with that id in the message.
        throw new AssertionError("no menu item " + id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static List<String> titles(ViewGroup books) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < books.getChildCount(); i++) {
            // Reads each row's titleText in child order, so expected lists give books top to
            // bottom.
            result.add(text(books.getChildAt(i), R.id.titleText));
        }
        return result;
    }
}
