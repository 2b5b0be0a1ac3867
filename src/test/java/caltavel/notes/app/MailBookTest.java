/*
 * Adds two notes to the launched default book, opens that book's popup menu from the drawer and
 * picks its mail item. It then checks the chooser: an empty mailto intent whose subject is the
 * book's name and whose body is the notes one per line, followed by the app's footer.
 */
package caltavel.notes.app;

import caltavel.notes.Launch;
import caltavel.notes.Settle;
import caltavel.notes.data.DatabaseRepository;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alobarproductions.notes.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A book's menu mails it (MainActivity.onMailBook, BookShareEmail).
 */
@RunWith(RobolectricTestRunner.class)
public class MailBookTest {

    @Test
    public void mailsTheBooksNotesWithTheFooter() {
        MainActivity activity = Launch.main();
        String user = Launch.notes(activity).userUuid;
        String book = Launch.notes(activity).bookUuid;
        DatabaseRepository repository = new DatabaseRepository(activity);
        repository.addNote(user, "n1", book, "milk");
        // Launch.tick puts a millisecond between the two writes, so the notes' versions differ and
        // milk comes before bread in the body.
        Launch.tick();
        repository.addNote(user, "n2", book, "bread");
        repository.close();

        ViewGroup books = (ViewGroup) activity.findViewById(R.id.booksManager).findViewById(android.R.id.list);
        // Waits for the drawer's books list to show the single default book row.
        Settle.until(() -> books.getChildCount() == 1);
        books.getChildAt(0).findViewById(R.id.popupButton).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The menu's second row is checked to be the mail item, through the MenuItem in its tag,
        // before it is clicked.
        assertEquals(R.id.action_mail_book, ((MenuItem) menu.getChildAt(1).getTag()).getItemId());
        menu.getChildAt(1).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.action_mail_book), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.fromParts("mailto", "", null), mail.getData());
        assertEquals("My Notes", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("milk\nbread\n\nSent from Sync Notes", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
