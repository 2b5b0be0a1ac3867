/*
 * Creates the backend account for a locally stored account and records the result. setAccount
 * loads the local account on a worker task and sends its email to the view. createAccount then
 * reuses that account's uuid, posts the credentials to the backend, stores the returned token,
 * selects the user and requests a sync. setAccount must finish before createAccount runs, because
 * createAccount reads the account field that setAccount sets.
 */
package caltavel.notes.features.account.create;

import caltavel.notes.backend.RestBackendApi;
import caltavel.notes.backend.media.CreateAccountMedium;
import caltavel.notes.backend.media.UserAuthTokenMedium;
import caltavel.notes.data.Account;
import caltavel.notes.exceptions.NetworkException;
import caltavel.notes.exceptions.RemoteValidationException;
import caltavel.notes.repository.Repository;
import caltavel.notes.sync.SyncAccount;
import caltavel.notes.util.presenters.AbstractPresenter;
import caltavel.notes.util.presenters.AbstractPresenterView;
import caltavel.util.Assert;

import com.alobarproductions.notes.R;

public class CreateAccountPresenter extends AbstractPresenter<CreateAccountPresenter.View> {

    private final Repository repository;
    private final RestBackendApi api;
    /**
     * Set by the setAccount worker task and read by createAccount.
     */
    private Account account;

    public static class Model {
        public String username;
        public String password;
    }

    public interface View extends AbstractPresenterView {
        void finishView();
        void populate(Model account);
        void toast(int message);
    }

    public CreateAccountPresenter(Repository repository, RestBackendApi api) {
        super(View.class);
        this.repository = repository;
        this.api = api;
    }

    public void setAccount(final String userUuid) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                // Assert.assigned rejects a uuid that has no stored account, instead of showing an
                // empty form.
                account = Assert.assigned(repository.readAccount(userUuid));

                Model model = new Model();
                model.username = account.email;

                view.populate(model);
            }
        });
    }

    public void createAccount(final Model model) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                try {
                    createAccount(account.userUuid, model.username, model.password);
                    view.finishView();
                } catch (NetworkException ex) {
                    view.toast(R.string.toast_network_error);
                } catch (RemoteValidationException ex) {
                    // Server validation errors map to messages by field. A userUuid conflict means
                    // the account already exists remotely, and an email conflict means the
                    // username is taken. Any other error is rethrown unchecked out of the worker
                    // task.
                    if (ex.containsError("userUuid", "conflict")) {
                        view.toast(R.string.toast_account_existing_account);
                    } else if (ex.containsError("email", "conflict")) {
                        view.toast(R.string.toast_account_unavailable_username);
                    } else {
                        throw new RuntimeException(ex);
                    }
                }
            }
        });
    }

    private void createAccount(String userUuid, String username, String password)
            throws NetworkException, RemoteValidationException
    {
        Assert.assigned(userUuid);
        Assert.assigned(username);
        Assert.assigned(password);

        // The local record is written under the uuid the server returns, with the token it issued,
        // and only after the call succeeds. A failed call throws before anything is stored.
        UserAuthTokenMedium authToken = api.createAccount(
                new CreateAccountMedium(userUuid, username, password));

        repository.writeAccount(authToken.userUuid, username, authToken.authToken, 1);
        repository.updateAppSettingsSelectedUserUuid(userUuid);
        SyncAccount.requestSync();
    }


}
