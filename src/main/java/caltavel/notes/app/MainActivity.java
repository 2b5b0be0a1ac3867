/*
 * Hosts the main screen: a drawer holding the navigation pane and a single fragment container
 * whose content the show methods swap. onCreate shows StartupFragment and starts
 * AppInitializationTask, which seeds a first user and book when the settings are missing. It also
 * creates a SettingsObservable that stays subscribed only while the Activity is resumed. Each
 * settings update calls showBook, so selecting or removing a book only writes user settings and
 * lets the subscription switch the screen. Book operations open and close their own repository on
 * each call, and every start registers the sync account and requests a sync.
 */
package caltavel.notes.app;

import caltavel.android.log.TagJournal;
import caltavel.notes.data.BookFact;
import caltavel.notes.data.DatabaseRepository;
import caltavel.notes.data.NoteFact;
import caltavel.notes.data.SettingsObservable;
import caltavel.notes.features.about.AboutFragment;
import caltavel.notes.features.account.add.AddAccountFragment;
import caltavel.notes.features.account.create.CreateAccountFragment;
import caltavel.notes.features.account.logon.LogOnAccountActivity;
import caltavel.notes.features.account.manager.AccountsManagerFragment;
import caltavel.notes.features.account.update.UpdateAccountFragment;
import caltavel.notes.features.book.edit.EditBookDialog;
import caltavel.notes.features.navigation.NavigationFragment;
import caltavel.notes.features.note.list.NotesFragment;
import caltavel.notes.features.profile.edit.EditProfileFragment;
import caltavel.notes.gcm.PlayServices;
import caltavel.notes.mail.BookShareEmail;
import caltavel.notes.mail.Email;
import caltavel.notes.sync.SyncAccount;
import caltavel.util.Assert;
import caltavel.util.SoftKeyboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.alobarproductions.notes.R;

public class MainActivity extends AppCompatActivity implements
        NavigationFragment.Callback,
        DrawerLayout.DrawerListener {

    private static final TagJournal journal = new TagJournal(NotesApplication.journal, MainActivity.class.getSimpleName());
    private CoordinatorLayout coordinator;
    private DrawerLayout drawer;
    private View navigation;
    private Toolbar toolbar;
    private SettingsObservable settingsObservable;

    /**
     * With CLEAR_TOP and SINGLE_TOP, if LogOnAccountActivity is already in the task, the
     * Activities above it are closed and it receives the new Intent instead of a second copy
     * starting.
     */
    public static Intent newLogOnIntent(Context context, String selectedUserUuid) {
        Assert.assigned(selectedUserUuid);

        //
        // Reuse an existing LogOnAccountActivity on top of the stack instead of starting another one.
        //
        Intent intent = LogOnAccountActivity.newIntent(context, selectedUserUuid);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        journal.v("onCreate()");

        coordinator = Assert.assigned((CoordinatorLayout) findViewById(R.id.coordinator));
        drawer = Assert.assigned((DrawerLayout) findViewById(R.id.drawer));
        // Registered so that onDrawerOpened can hide the soft keyboard.
        drawer.addDrawerListener(this);

        navigation = Assert.assigned(findViewById(R.id.navigation));
        toolbar = Assert.assigned((Toolbar) findViewById(R.id.toolbar));
        // The toolbar's navigation icon opens the drawer on the navigation view.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(navigation);
            }
        });

        //
        // Show the StartupFragment until the settings select a book.
        //
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, new StartupFragment())
                .commit();

        // Created before onResume starts it, because the book operations read selectedUserUuid
        // from it.
        settingsObservable = new SettingsObservable(this);
        // Runs in the background and seeds a user and a book when no settings or no selected user
        // exist, so the settings subscription has something to report.
        new AppInitializationTask(this).execute();

        //
        // Keep this call last in onCreate(...).
        //
        PlayServices.showResolutionDialogIfUnavailable(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        journal.v("onStart()");

        // Runs on every start, so each return to the app registers the sync account and asks for
        // an immediate sync.
        SyncAccount.register(getApplicationContext());
        SyncAccount.requestSyncNow();
    }

    @Override
    protected void onStop() {
        super.onStop();

        journal.v("onStop()");
    }

    @Override
    protected void onResume() {
        journal.v("onResume()");

        super.onResume();

        // The subscription lives only from onResume to onPause, so the fragment commits in
        // showBook happen while the Activity is in the foreground.
        settingsObservable.start(new SettingsObservable.Subscriber() {
            @Override
            public void onNextSettings(String userUuid, String bookUuid) {
                showBook(bookUuid);
            }
        });
    }

    @Override
    protected void onPause() {
        journal.v("onPause()");

        // Stopped before super.onPause, so no settings update reaches showBook once pausing has
        // begun.
        settingsObservable.stop();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        journal.v("onSaveInstanceState()");
    }

    @Override
    public void setTitle(CharSequence text) {
        super.setTitle(text);
        // Mirrors the title onto the toolbar, which onCreate must assign before any call to
        // setTitle.
        toolbar.setTitle(text);
    }

    //
    // Operations.
    //

    @Override
    public void onSelectBook(String bookUuid) {
        // Requires a selected user. Only the user settings are written here; the shown book
        // changes when the settings subscription calls showBook.
        String authoredByUserUuid = Assert.assigned(settingsObservable.selectedUserUuid);

        DatabaseRepository repository = new DatabaseRepository(this);
        try {
            repository.writeUserSettings(authoredByUserUuid, bookUuid);
            drawer.closeDrawers();
        }
        finally {
            repository.close();
        }
    }

    @Override
    public void onAddBook() {
        String userUuid = Assert.assigned(settingsObservable.selectedUserUuid);

        // A null book UUID asks the dialog to create a new book, while onEditBook passes an
        // existing one.
        EditBookDialog dialog = EditBookDialog.newInstance(userUuid, null);
        dialog.show(getSupportFragmentManager(), EditBookDialog.class.getName());
    }

    @Override
    public void onEditBook(String bookUuid) {
        String userUuid = Assert.assigned(settingsObservable.selectedUserUuid);

        EditBookDialog dialog = EditBookDialog.newInstance(userUuid, bookUuid);
        dialog.show(getSupportFragmentManager(), EditBookDialog.class.getName());
    }

    @Override
    public void onRemoveBook(String bookUuid) {
        // A book that still holds notes is not removed, and an alert tells the user why.
        String userUuid = Assert.assigned(settingsObservable.selectedUserUuid);

        DatabaseRepository repository = new DatabaseRepository(this);
        try {
            NoteFact[] notes = repository.readNotesByBook(bookUuid);
            if (notes.length > 0) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.action_remove_book)
                        .setMessage(R.string.alert_book_not_empty)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
            else {
                repository.removeUserBook(userUuid, userUuid, bookUuid);
                SyncAccount.requestSync();

                //
                // Select some other book. A null bookUuid is written if the removed book was the last book.
                //
                BookFact firstBook = repository.firstBookByUser(userUuid);
                // For example, with books A and B, removing an empty A writes whichever book
                // firstBookByUser returns, here B, and the subscription then shows it.
                repository.writeUserSettings(userUuid, (firstBook != null) ? firstBook._uuid : null);
            }
        }
        finally {
            repository.close();
        }
    }

    @Override
    public void onMailBook(String bookUuid) {
        DatabaseRepository repository = new DatabaseRepository(this);
        try {
            // bookUuid must name an existing book, because the result of readBook is used directly
            // to read its notes and build the message.
            BookFact book = repository.readBook(bookUuid);
            NoteFact[] notes = repository.readNotesByBook(book._uuid);

            Email mail = new BookShareEmail(getString(R.string.book_mail_footer)).build(book, notes);

            // An empty mailto recipient leaves the address for the user to fill in within the
            // chosen email app.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, mail.subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, mail.body);
            startActivity(Intent.createChooser(emailIntent, getString(R.string.action_mail_book)));
        }
        finally {
            repository.close();
        }
    }

    /**
     * Posts to the UI thread, so it may be called from background work; the message stays for
     * Snackbar.LENGTH_LONG.
     */
    public void toast(int textId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(coordinator, textId, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows a quick message in a Snackbar on the UI thread.
     */
    public void toast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(coordinator, text, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Pops the newest back-stack entry. Screens opened by the show methods with addToBackStack are
     * undone this way, but the book and startup fragments are never on the stack.
     */
    public void finishFragment() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Returns the fragment in the container if it is an instance of clazz, or null otherwise; for
     * example, asking for AboutFragment while a NotesFragment shows gives null.
     */
    private <T> T getShowingFragmentAs(Class<T> clazz) {
        Fragment result = getSupportFragmentManager().findFragmentById(R.id.container);
        if (!clazz.isInstance(result)) {
            result = null;
        }

        return (T) result;
    }

    /**
     * A non-null bookUuid requires a selected user. A new NotesFragment is created only when none
     * is showing or the one showing has another user or book, so repeated updates for the same
     * book keep the current fragment. These transactions are not added to the back stack.
     */
    public void showBook(String bookUuid) {
        if (bookUuid != null) {
            String userUuid = Assert.assigned(settingsObservable.selectedUserUuid);

            NotesFragment fragment = getShowingFragmentAs(NotesFragment.class);
            if (fragment == null || !fragment.userUuid.equals(userUuid) || !fragment.bookUuid.equals(bookUuid)) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, NotesFragment.create(userUuid, bookUuid))
                        .commit();
            }
        }
        else {
            //
            // Without a book, show the StartupFragment.
            //
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, new StartupFragment())
                    .commit();
        }

        // Every show method closes the drawer, even when the requested fragment was already
        // showing.
        drawer.closeDrawers();
    }

    /**
     * Shows the Accounts Manager on the content canvas and closes the drawer.
     */
    public void showAccountsManager() {
        // Added only when it is not already showing. The back-stack entry lets Back or
        // finishFragment return to the previous content.
        if (getShowingFragmentAs(AccountsManagerFragment.class) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, AccountsManagerFragment.create(this))
                    .addToBackStack(null)
                    .commit();
        }

        drawer.closeDrawers();
    }

    public void showEditUser(String userUuid) {
        EditProfileFragment fragment = getShowingFragmentAs(EditProfileFragment.class);
        // Replaced when no profile editor is showing or the one showing edits a different user.
        if (fragment == null || !fragment.userUuid.equals(userUuid)) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, EditProfileFragment.create(userUuid))
                    .addToBackStack(null)
                    .commit();
        }

        drawer.closeDrawers();
    }

    public void showAddAccount() {
        //
        // Only show one AddAccountFragment at a time.
        //
        if (getShowingFragmentAs(AddAccountFragment.class) == null) {
            // Added to the back stack like the other secondary screens, so finishFragment returns
            // to what was shown before.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, new AddAccountFragment())
                    .addToBackStack(null)
                    .commit();
        }

        drawer.closeDrawers();
    }

    public void showCreateAccount(String userUuid) {
        CreateAccountFragment fragment = getShowingFragmentAs(CreateAccountFragment.class);
        // Same rule as showEditUser: the current fragment is kept only when it is for the same
        // user.
        if (fragment == null || !fragment.userUuid.equals(userUuid)) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, CreateAccountFragment.create(userUuid))
                    .addToBackStack(null)
                    .commit();
        }

        drawer.closeDrawers();
    }

    public void showUpdateAccount(String userUuid) {
        UpdateAccountFragment fragment = getShowingFragmentAs(UpdateAccountFragment.class);
        // The same reuse rule, keyed on userUuid.
        if (fragment == null || !fragment.userUuid.equals(userUuid)) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, UpdateAccountFragment.create(userUuid))
                    .addToBackStack(null)
                    .commit();
        }

        drawer.closeDrawers();
    }

    /**
     * Shows the About fragment. There should only be one About fragment displayed.
     */
    public void showAbout() {
        // Added only when no AboutFragment is showing, so repeated taps do not stack copies on the
        // back stack.
        if (getShowingFragmentAs(AboutFragment.class) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, new AboutFragment())
                    .addToBackStack(null)
                    .commit();
        }

        drawer.closeDrawers();
    }

    //
    // DrawerLayout.DrawerListener implementation
    //

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        //
        // Hide the keyboard.
        //
        SoftKeyboard.hide(this);
    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }
}
