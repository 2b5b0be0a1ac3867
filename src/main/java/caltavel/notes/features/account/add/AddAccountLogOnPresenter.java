/*
 * Logs an existing remote account onto this device. It first checks that no local account already
 * uses the username, then asks the backend for a token, stores the account with that token,
 * selects the returned user and requests a sync. Known failures become toasts on the view, and
 * success closes it.
 */
package caltavel.notes.features.account.add;

import caltavel.notes.backend.RestBackendApi;
import caltavel.notes.backend.media.CreateTokenMedium;
import caltavel.notes.backend.media.UserAuthTokenMedium;
import caltavel.notes.exceptions.AuthenticationException;
import caltavel.notes.exceptions.LocalConflictException;
import caltavel.notes.exceptions.NetworkException;
import caltavel.notes.repository.Repository;
import caltavel.notes.sync.SyncAccount;
import caltavel.notes.util.presenters.AbstractPresenter;
import caltavel.notes.util.presenters.AbstractPresenterView;
import caltavel.util.Assert;

import com.alobarproductions.notes.R;

public class AddAccountLogOnPresenter extends AbstractPresenter<AddAccountLogOnPresenter.View> {

    private final Repository repository;
    private final RestBackendApi api;

    public AddAccountLogOnPresenter(Repository repository, RestBackendApi api) {
        super(View.class);
        this.repository = repository;
        this.api = api;
    }

    public void logOn(final Model model) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                // The processing toast is shown before any check or network call, so it appears
                // even when the attempt fails at once.
                AddAccountLogOnPresenter.this.view.toast(R.string.toast_processing);
                try {
                    addAccountLogOn(model.username, model.password);
                    // Reached only when addAccountLogOn returned without throwing.
                    AddAccountLogOnPresenter.this.view.finishView();
                } catch (LocalConflictException e) {
                    AddAccountLogOnPresenter.this.view.toast(
                            R.string.toast_account_existing_account);
                } catch (NetworkException e) {
                    AddAccountLogOnPresenter.this.view.toast(R.string.toast_network_error);
                } catch (AuthenticationException e) {
                    AddAccountLogOnPresenter.this.view.toast(
                            R.string.toast_account_incorrect_credentials);
                }
            }
        });
    }

    private void addAccountLogOn(String username, String password)
            throws LocalConflictException, NetworkException, AuthenticationException {

        Assert.assigned(username);
        Assert.assigned(password);

        // The local check runs before the network call, so a username already stored here never
        // reaches the backend.
        if (repository.readAccountByEmail(username) != null) {
            throw new LocalConflictException("Account already exists");
        }

        CreateTokenMedium requestMedium = new CreateTokenMedium(username, password);
        UserAuthTokenMedium tokenCreated = api.createToken(requestMedium);
        // The account row is keyed by the uuid the server returned, together with the entered
        // username and the issued token.
        repository.writeAccount(tokenCreated.userUuid, username, tokenCreated.authToken, 1);
        // The user is selected only after the account row is written, so the selected uuid refers
        // to a stored account.
        repository.updateAppSettingsSelectedUserUuid(tokenCreated.userUuid);

        SyncAccount.requestSync();
    }

    public interface View extends AbstractPresenterView {

        void toast(int textId);

        void finishView();
    }

    public static class Model {

        public String username;
        public String password;
    }
}
