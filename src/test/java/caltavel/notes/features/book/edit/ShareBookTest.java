package caltavel.notes.features.book.edit;

import caltavel.notes.Backend;
import caltavel.notes.Launch;
import caltavel.notes.Settle;
import caltavel.notes.app.MainActivity;
import caltavel.notes.backend.media.CreateAccountMedium;
import caltavel.notes.backend.media.CreateBookOwnerMedium;
import caltavel.notes.data.DatabaseRepository;
import caltavel.notes.data.UserBookFact;
import caltavel.notes.features.userbook.add.AddUserByBookDialog;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alobarproductions.notes.R;

import static org.junit.Assert.assertEquals;

/**
 * EditBookDialog of the first run's book → "Share with someone" → AddUserByBookDialog, the
 * profile being synced as me@example.com; bo@example.com has an account on the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareBookTest {

    /**
     * Tests reach the backend through its api to create accounts and owners directly, without
     * going through the app.
     */
    @Rule
    public final Backend backend = new Backend();
    private MainActivity activity;
    private DatabaseRepository repository;
    /**
     * The uuid of the selected profile, read after launch.
     */
    private String me;
    /**
     * The first book of that profile, which is the book every test shares.
     */
    private String book;
    /**
     * The auth token the backend issued for me. The second test also uses it to add an owner on
     * the server side.
     */
    private String token;

    @Before
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        activity = Launch.main();
        repository = new DatabaseRepository(context);
        me = repository.readAppSettings().selectedUserUuid;
        // Index 0 relies on the first run having given the profile at least one book.
        book = repository.readUserBooksByUser(me)[0].bookUuid;
        // The account is created on the backend first, so that its real token can be written
        // locally on the next line.
        token = backend.api.createAccount(new CreateAccountMedium(me, "me@example.com", "secret")).authToken;
        repository.writeAccount(me, "me@example.com", token, 1);
        // bo exists only on the backend. The local database learns bo-uuid only when a share
        // succeeds.
        backend.api.createAccount(new CreateAccountMedium("bo-uuid", "bo@example.com", "other"));
    }

    @After
    public void closeRepository() {
        repository.close();
    }

    /**
     * Finds a dialog by its class name used as fragment tag. Returns null until that dialog's
     * fragment has been added.
     */
    private DialogFragment dialog(Class<? extends DialogFragment> type) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    private AddUserByBookDialog openShare() {
        activity.onEditBook(book);
        // Each lookup waits first, because the dialog is only added after its transaction runs and
        // getView on a null result would throw.
        Settle.until(() -> dialog(EditBookDialog.class) != null);
        dialog(EditBookDialog.class).getView().findViewById(R.id.addUserByBookButton).performClick();
        Settle.until(() -> dialog(AddUserByBookDialog.class) != null);
        return (AddUserByBookDialog) dialog(AddUserByBookDialog.class);
    }

    private static void share(AddUserByBookDialog dialog, String email) {
        ((TextView) dialog.getView().findViewById(R.id.usernameEdit)).setText(email);
        dialog.getView().findViewById(R.id.confirmButton).performClick();
    }

    @Test
    public void sharingStoresAndShowsTheNewOwner() {
        AddUserByBookDialog dialog = openShare();
        share(dialog, "bo@example.com");
        // Waiting for the dismissal as well as the toast means the owners are read only after the
        // dialog has finished.
        Settle.until(() -> activity.getString(R.string.toast_user_newly_added_to_book).equals(ShadowToast.getTextOfLatestToast())
                && !dialog.isAdded());
        Set<String> owners = new HashSet<>();
        for (UserBookFact owner : repository.readUserBooksByBook(book)) {
            owners.add(owner.userUuid);
        }
        // The owners are compared as sets, so the order in which readUserBooksByBook returns rows
        // does not matter.
        assertEquals(new HashSet<>(Arrays.asList(me, "bo-uuid")), owners);
        TextView names = (TextView) dialog(EditBookDialog.class).getView().findViewById(R.id.usersByBookText);
        // The owners text joins the names with ", ". Two parts therefore means two names.
        Settle.until(() -> names.getText().toString().split(", ").length == 2);
    }

    @Test
    public void unknownEmailOwnerRefusedTokenAndNetworkFailureGiveTheirMessages() throws Exception {
        AddUserByBookDialog dialog = openShare();
        TextInputLayout input = (TextInputLayout) dialog.getView().findViewById(R.id.usernameInput);
        share(dialog, "nobody@example.com");
        // getError can be null. String.valueOf turns null into "null", so the comparison stays
        // false until the error appears.
        Settle.until(() -> activity.getString(R.string.toast_account_not_found_by_username).equals(String.valueOf(input.getError())));

        // bo becomes an owner on the server only. The app sees "already added" from the server's
        // answer, while the local owner count stays at 1.
        backend.api.createBookOwner(token, book, new CreateBookOwnerMedium("bo@example.com"));
        share(dialog, "bo@example.com");
        Settle.until(() -> activity.getString(R.string.toast_user_already_added_to_book).equals(String.valueOf(input.getError())));

        // Replacing the stored token with one the backend does not know makes the next request
        // unauthorized. This failure shows as a toast, not as a field error.
        repository.writeAccount(me, "me@example.com", "refused", 1);
        share(dialog, "bo@example.com");
        Settle.until(() -> activity.getString(R.string.toast_actor_unauthorized).equals(ShadowToast.getTextOfLatestToast()));

        // With the backend stopped, the request cannot connect, which gives the network error
        // toast.
        backend.stop();
        share(dialog, "bo@example.com");
        Settle.until(() -> activity.getString(R.string.toast_network_error).equals(ShadowToast.getTextOfLatestToast()));
        // After all four failures, the book still has only me as its local owner.
        assertEquals(1, repository.readUserBooksByBook(book).length);
    }
}
