/*
 * Drives profile editing, reached from the drawer's selected account view, against a test backend.
 * editProfile opens EditProfileFragment for the first-run profile named "Me" and can go on to
 * "Edit Account". The container then shows CreateAccountFragment while the profile is local-only,
 * and UpdateAccountFragment once sync() has registered it. Each test checks the outcome in the
 * views, toasts or snackbars, in the local DatabaseRepository, and in direct backend api calls.
 * The repository is opened after launch and closed after each test.
 */
package caltavel.notes.features.profile.edit;

import caltavel.notes.Backend;
import caltavel.notes.Launch;
import caltavel.notes.Settle;
import caltavel.notes.app.MainActivity;
import caltavel.notes.backend.media.CreateAccountMedium;
import caltavel.notes.backend.media.CreateTokenMedium;
import caltavel.notes.data.Account;
import caltavel.notes.data.DatabaseRepository;
import caltavel.notes.features.account.create.CreateAccountFragment;
import caltavel.notes.features.account.update.UpdateAccountFragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/**
 * EditProfileFragment of the first run's profile (drawer → accounts manager → edit): rename,
 * remove, and "Edit Account", which registers a local-only profile or changes a synced account's email and password.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    @Rule
    public final Backend backend = new Backend();
    private MainActivity activity;
    private DatabaseRepository repository;
    private String me;

    @Before
    public void launch() throws Exception {
        Settle.snackbarsWithoutAnimation();
        Context context = RuntimeEnvironment.getApplication();
        activity = Launch.main();
        repository = new DatabaseRepository(context);
        // The uuid of the first-run profile that every test edits.
        me = repository.readAppSettings().selectedUserUuid;
    }

    @After
    public void closeRepository() {
        repository.close();
    }

    private Fragment shown() {
        // The fragment now in the container. It switches between EditProfileFragment and the two
        // account fragments.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void set(int editId, String text) {
        ((TextView) activity.findViewById(editId)).setText(text);
    }

    private String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** Opens the profile's EditProfileFragment, and then "Edit Account" when asked. */
    private Fragment editProfile(boolean editAccount) {
        activity.findViewById(R.id.selectedAccountView).performClick();
        // The edit button can be found only after the account view has been clicked, so the test
        // waits for it before clicking.
        Settle.until(() -> activity.findViewById(R.id.editUserButton) != null);
        activity.findViewById(R.id.editUserButton).performClick();
        // The name field filled with "Me" shows that the fragment has loaded the profile.
        Settle.until(() -> shown() instanceof EditProfileFragment && "Me".equals(text(R.id.nameEdit)));
        if (editAccount) {
            activity.findViewById(R.id.editAccountButton).performClick();
            Settle.until(() -> !(shown() instanceof EditProfileFragment));
            // After the container has changed, the test settles once more before returning the new
            // fragment.
            Settle.briefly();
        }
        return shown();
    }

    private void settleOnSnackbar(int textId) {
        // The snackbar's text view does not exist until a snackbar is shown, hence the null check
        // before reading its text.
        Settle.until(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null
                && activity.getString(textId).equals(text(android.support.design.R.id.snackbar_text)));
    }

    /** Synced on the backend as me@example.com, password "secret". */
    private String sync() throws Exception {
        String token = backend.api.createAccount(new CreateAccountMedium(me, "me@example.com", "secret")).authToken;
        // The last argument, 1, is the _sync value that editAccountRegistersALocalProfile waits
        // for, so the profile is stored as synced.
        repository.writeAccount(me, "me@example.com", token, 1);
        return token;
    }

    @Test
    public void renameIsSavedOnLeaving() {
        editProfile(false);
        set(R.id.nameEdit, "Ann");
        // No confirm button is pressed: leaving with back is what saves the name.
        activity.onBackPressed();
        Settle.until(() -> "Ann".equals(text(R.id.selectedAccountNameText)));
        assertEquals("Ann", repository.readUser(me).name);
    }

    @Test
    public void removingIsRefusedForTheOnlyProfileAndOtherwiseSelectsAnother() {
        editProfile(false);
        activity.findViewById(R.id.removeAccountButton).performClick();
        Settle.until(() -> activity.getString(R.string.EditProfile_toast_refuse_remove_only_profile).equals(ShadowToast.getTextOfLatestToast()));
        // The refusal shows a toast, and no confirmation dialog is added.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(RemoveProfileDialog.class.getName()));

        // A second local account gives two profiles, so the removal goes on to the confirmation
        // dialog.
        repository.writeAccount("bo-uuid", "bo@example.com", "token", 1);
        activity.findViewById(R.id.removeAccountButton).performClick();
        Settle.until(() -> activity.getSupportFragmentManager().findFragmentByTag(RemoveProfileDialog.class.getName()) != null);
        ((RemoveProfileDialog) activity.getSupportFragmentManager().findFragmentByTag(RemoveProfileDialog.class.getName()))
                .getView().findViewById(R.id.confirmButton).performClick();
        Settle.until(() -> activity.getString(R.string.EditProfile_toast_profile_removed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(repository.readAccount(me));
        // The selection moves to the remaining profile, and the header then shows its email.
        assertEquals("bo-uuid", repository.readAppSettings().selectedUserUuid);
        Settle.until(() -> "bo@example.com".equals(text(R.id.selectedAccountUsernameText)));
    }

    /** A local-only profile gets a backend account under its own uuid and becomes synced. */
    @Test
    public void editAccountRegistersALocalProfile() throws Exception {
        // The profile has no synced account yet, so "Edit Account" opens the create form.
        assertEquals(CreateAccountFragment.class, editProfile(true).getClass());
        set(R.id.usernameEdit, "me@example.com");
        set(R.id.passwordEdit, "secret");
        activity.findViewById(R.id.confirmButton).performClick();
        // The wait ends once the stored account has _sync 1.
        Settle.until(() -> repository.readAccount(me)._sync == 1);
        Account account = repository.readAccount(me);
        assertEquals("me@example.com", account.email);
        backend.api.readUserBookFactsByUser(account.token, me, 0);  // the backend takes the stored token
    }

    /** A synced account's new email and password, after the old password. */
    @Test
    public void editAccountChangesEmailAndPassword() throws Exception {
        String token = sync();
        // After sync(), the same button opens the update form instead.
        assertEquals(UpdateAccountFragment.class, editProfile(true).getClass());
        // The form is filled with the current email before the test edits it.
        Settle.until(() -> "me@example.com".equals(text(R.id.newUsernameEdit)));
        set(R.id.oldPasswordEdit, "secret");
        set(R.id.newUsernameEdit, "ann@example.com");
        set(R.id.newPasswordEdit, "secret2");
        activity.findViewById(R.id.confirmButton).performClick();
        Settle.until(() -> "ann@example.com".equals(repository.readAccount(me).email));
        // The change replaced the stored token.
        assertNotEquals(token, repository.readAccount(me).token);
        // Logging in with the new email and password returns me's uuid, so the backend holds the
        // change.
        assertEquals(me, backend.api.createToken(new CreateTokenMedium("ann@example.com", "secret2")).userUuid);
    }

    @Test
    public void editAccountRefusesAWrongOldPasswordAndATakenEmail() throws Exception {
        sync();
        backend.api.createAccount(new CreateAccountMedium("bo-uuid", "bo@example.com", "other"));
        editProfile(true);
        Settle.until(() -> "me@example.com".equals(text(R.id.newUsernameEdit)));
        set(R.id.oldPasswordEdit, "wrong");
        set(R.id.newUsernameEdit, "ann@example.com");
        set(R.id.newPasswordEdit, "secret2");
        activity.findViewById(R.id.confirmButton).performClick();
        // The wrong old password is refused with a snackbar.
        settleOnSnackbar(R.string.toast_account_incorrect_credentials);

        set(R.id.oldPasswordEdit, "secret");
        set(R.id.newUsernameEdit, "bo@example.com");
        activity.findViewById(R.id.confirmButton).performClick();
        settleOnSnackbar(R.string.toast_account_unavailable_username);
        // After both refusals the local email is unchanged.
        assertEquals("me@example.com", repository.readAccount(me).email);
    }
}
