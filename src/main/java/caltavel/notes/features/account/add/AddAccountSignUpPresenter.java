/*
 * Creates a new remote account and stores it locally. The client generates the user uuid and sends
 * it with the username and password to the backend. On success it writes the account with its
 * token and a user row named after the entered name, makes that user the selected one, and then
 * requests a sync. Expected failures become toasts, and success closes the view.
 */
package caltavel.notes.features.account.add;

import caltavel.android.util.UrlSafeBase64;
import caltavel.notes.backend.RestBackendApi;
import caltavel.notes.backend.media.CreateAccountMedium;
import caltavel.notes.backend.media.UserAuthTokenMedium;
import caltavel.notes.exceptions.LocalConflictException;
import caltavel.notes.exceptions.NetworkException;
import caltavel.notes.exceptions.RemoteValidationException;
import caltavel.notes.repository.Repository;
import caltavel.notes.sync.SyncAccount;
import caltavel.notes.util.presenters.AbstractPresenter;
import caltavel.notes.util.presenters.AbstractPresenterView;
import caltavel.util.Assert;

import com.alobarproductions.notes.R;

/**
 * Handles data and logic of AddAccountSignUpFragment.
 */
public class AddAccountSignUpPresenter extends AbstractPresenter<AddAccountSignUpPresenter.View> {

    private final Repository repository;
    private final RestBackendApi api;

    public AddAccountSignUpPresenter(Repository repository, RestBackendApi api) {
        super(View.class);
        this.repository = repository;
        this.api = api;
    }

    public void signUp(final Model model) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                // Shown before any work starts, so the user sees it on failure paths too.
                AddAccountSignUpPresenter.this.view.toast(R.string.toast_processing);
                try {
                    addAccountSignUp(model.name, model.username, model.password);
                    AddAccountSignUpPresenter.this.view.finishView();
                } catch (LocalConflictException e) {
                    AddAccountSignUpPresenter.this.view.toast(
                            R.string.toast_account_existing_account);
                } catch (RemoteValidationException e) {
                    // Checked in order: a userUuid conflict is reported as incorrect credentials
                    // and an email conflict as an unavailable username, so errors holding only
                    // email/conflict yield the second toast.
                    if (e.containsError("userUuid", "conflict")) {
                        AddAccountSignUpPresenter.this.view.toast(
                                R.string.toast_account_incorrect_credentials);
                    } else if (e.containsError("email", "conflict")) {
                        AddAccountSignUpPresenter.this.view.toast(
                                R.string.toast_account_unavailable_username);
                    } else {
                        // Any other server validation error is wrapped and rethrown as an
                        // unchecked exception instead of being shown as a toast.
                        throw new RuntimeException(e);
                    }
                } catch (NetworkException e) {
                    AddAccountSignUpPresenter.this.view.toast(R.string.toast_network_error);
                }
            }
        });
    }

    private void addAccountSignUp(String newName, String newUsername, String newPassword)
            throws LocalConflictException, RemoteValidationException, NetworkException {

        Assert.assigned(newName);
        Assert.assigned(newUsername);
        Assert.assigned(newPassword);

        // A username already stored locally stops sign-up before any network request.
        if (repository.readAccountByEmail(newUsername) != null) {
            throw new LocalConflictException("User with email already exists");
        }

        // The uuid is generated here, so the server must echo the same value back, which the check
        // after the call asserts.
        String userUuid = UrlSafeBase64.randomUUID();
        CreateAccountMedium requestMedium = new CreateAccountMedium(userUuid, newUsername,
                newPassword);
        UserAuthTokenMedium account = api.createAccount(requestMedium);
        Assert.check(userUuid.equals(account.userUuid));

        repository.writeAccount(account.userUuid, newUsername, account.authToken, 1);
        // The new user row uses the account uuid for both of its first two arguments.
        repository.writeUser(account.userUuid, account.userUuid, newName);
        // Selection happens after both rows are written, and the sync is requested last.
        repository.updateAppSettingsSelectedUserUuid(account.userUuid);

        SyncAccount.requestSync();
    }

    public interface View extends AbstractPresenterView {

        void toast(int message);

        void finishView();
    }

    public static class Model {

        public String name;
        public String username;
        public String password;
    }
}
