/*
 * Launches the app from its launcher intent and checks the first run. One account is seeded with
 * one user owning one book, and both carry the default names from resources. The test then checks
 * that the notes fragment shows that book, that the title becomes its name, and that the drawer
 * shows the user's name and a single book row. Finally it prints a summary line to standard
 * output.
 */
package caltavel.notes.app;

import caltavel.notes.Settle;
import caltavel.notes.data.Account;
import caltavel.notes.data.BookFact;
import caltavel.notes.data.DatabaseRepository;
import caltavel.notes.data.UserBookFact;
import caltavel.notes.data.UserFact;
import caltavel.notes.features.note.list.NotesFragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alobarproductions.notes.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Start and first run, also the README's start command: prints what the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherSeedsAndShowsTheDefaultBook() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof NotesApplication);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The package's launcher intent must resolve to MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Settle.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NotesFragment);

        // Reads the seed back along its links: the account, then its user, the user's book links,
        // then the linked book.
        DatabaseRepository repository = new DatabaseRepository(context);
        Account[] accounts = repository.listAccount();
        assertEquals(1, accounts.length);
        UserFact user = repository.readUser(accounts[0].userUuid);
        UserBookFact[] userBooks = repository.readUserBooksByUser(user._uuid);
        assertEquals(1, userBooks.length);
        BookFact book = repository.readBook(userBooks[0].bookUuid);
        repository.close();
        assertEquals(context.getString(R.string.User_name_default), user.name);
        assertEquals(context.getString(R.string.book_default_name), book.name);

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(book._uuid, ((NotesFragment) shown).bookUuid);
        // The title may update later than the fragment appears, so it has its own wait.
        Settle.until(() -> book.name.equals(activity.getTitle().toString()));

        final TextView userName = (TextView) activity.findViewById(R.id.selectedAccountNameText);
        final ViewGroup books = (ViewGroup) activity.findViewById(R.id.booksManager).findViewById(android.R.id.list);
        // The drawer fills separately from the container, so the wait covers both the user name
        // and the single book row.
        Settle.until(() -> user.name.equals(userName.getText().toString()) && books.getChildCount() == 1);
        assertEquals(book.name, ((TextView) books.getChildAt(0).findViewById(R.id.titleText)).getText().toString());

        System.out.println("Sync Notes shows the book \"" + activity.getTitle() + "\"; the drawer shows the user \""
                + userName.getText() + "\" and the book \"" + book.name + "\"");
    }
}
