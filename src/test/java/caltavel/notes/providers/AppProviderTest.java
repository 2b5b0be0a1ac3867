/*
 * Queries the app's content provider through the ContentResolver, using the data MainActivity
 * creates on first run plus one added note. The first test checks that each of the four accepted
 * paths returns a single row with the expected id and value, and that getType names a dir or item
 * type for each shape. The second test checks that unknown paths and every insert, update and
 * delete throw UnsupportedOperationException. The helpers only and refused carry the per-call
 * checks.
 */
package caltavel.notes.providers;

import caltavel.notes.Settle;
import caltavel.notes.app.MainActivity;
import caltavel.notes.data.Account;
import caltavel.notes.data.DatabaseRepository;
import caltavel.notes.features.note.list.NotesFragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alobarproductions.notes.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * AppProvider through the app's ContentResolver, on the data of the app's first run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppProviderTest {
    /**
     * Provider authority as a URI prefix; every path below is appended to it.
     */
    private static final String Base = "content://com.alobarproductions.notes.NotesProvider";

    @Test
    public void answersTheFourPathsFromTheDatabaseAndNamesTheirTypes() {
        Context context = RuntimeEnvironment.getApplication();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test waits until NotesFragment fills the container, because the next line reads its
        // bookUuid and casts the fragment.
        Settle.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NotesFragment);
        String book = ((NotesFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).bookUuid;
        DatabaseRepository repository = new DatabaseRepository(context);
        // Index 0 is the account created on first run; the single-row assertions in only expect
        // /accounts to hold just this one.
        Account account = repository.listAccount()[0];
        repository.addNote(account.userUuid, "note-1", book, "Milk");
        repository.close();

        ContentResolver resolver = context.getContentResolver();
        // The account row is keyed by userUuid; the book and note rows are keyed by _uuid, so the
        // id column is passed per call.
        assertEquals(context.getString(R.string.User_name_default), only(resolver, "/accounts", "name", account.userUuid, "userUuid"));
        assertEquals(context.getString(R.string.book_default_name), only(resolver, "/accounts/" + account.userUuid + "/books", "name", book, "_uuid"));
        assertEquals("Milk", only(resolver, "/books/" + book + "/notes", "text", "note-1", "_uuid"));
        assertEquals("Milk", only(resolver, "/notes/note-1", "text", "note-1", "_uuid"));

        // The ids "u", "b" and "n" are placeholders: the MIME type depends only on the path's
        // shape, and a single note gives an item type instead of a dir type.
        assertEquals("vnd.android.cursor.dir/vnd.alobarproductions.user", resolver.getType(Uri.parse(Base + "/accounts")));
        assertEquals("vnd.android.cursor.dir/vnd.alobarproductions.book", resolver.getType(Uri.parse(Base + "/accounts/u/books")));
        assertEquals("vnd.android.cursor.dir/vnd.alobarproductions.note", resolver.getType(Uri.parse(Base + "/books/b/notes")));
        assertEquals("vnd.android.cursor.item/vnd.alobarproductions.note", resolver.getType(Uri.parse(Base + "/notes/n")));
    }

    @Test
    public void refusesOtherPathsAndEveryChange() {
        final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        final Uri accounts = Uri.parse(Base + "/accounts");
        // Each path either lacks a segment of an accepted route, has an extra one, or puts the
        // wrong literal in a position.
        for (final String path : new String[] {"/books", "/notes", "/accounts/u", "/books/b", "/accounts/u/notes", "/books/b/notes/n"}) {
            refused(() -> resolver.query(Uri.parse(Base + path), null, null, null, null));
        }
        // getType refuses an unknown path the same way query does, rather than answering null.
        refused(() -> resolver.getType(Uri.parse(Base + "/userbooks")));
        refused(() -> resolver.insert(accounts, new ContentValues()));
        refused(() -> resolver.update(accounts, new ContentValues(), null, null));
        refused(() -> resolver.delete(accounts, null, null));
    }

    /**
     * Asserts exactly one row and that its id column equals uuid, then returns that row's value in
     * column; the finally block closes the cursor even when an assertion fails.
     */
    private static String only(ContentResolver resolver, String path, String column, String uuid, String uuidColumn) {
        Cursor cursor = resolver.query(Uri.parse(Base + path), null, null, null, null);
        try {
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals(uuid, cursor.getString(cursor.getColumnIndexOrThrow(uuidColumn)));
            return cursor.getString(cursor.getColumnIndexOrThrow(column));
        }
        finally {
            cursor.close();
        }
    }

    /**
     * The call passes only if it throws UnsupportedOperationException; returning normally fails
     * the test, and any other exception propagates and fails it too.
     */
    private static void refused(Runnable call) {
        try {
            call.run();
            fail("not refused");
        }
        catch (UnsupportedOperationException expected) {
        }
    }
}
